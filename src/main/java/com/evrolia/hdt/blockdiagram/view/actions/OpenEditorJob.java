package com.evrolia.hdt.blockdiagram.view.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

class OpenEditorJob extends UIJob {
	
	final GroupAllAction action;
	private final IFile file;

	OpenEditorJob(GroupAllAction action2, String name, IFile file2) {
		super(name);
		action = action2;
		file = file2;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return Status.CANCEL_STATUS;
		}
		try {
			IDE.openEditor(page, file, strings[1], true);
			return Status.OK_STATUS;
		} catch (PartInitException e) {
			GroupAllAction.e.warn(e.getMessage(), e);
			return new Status(IStatus.ERROR, strings[0], e.getMessage());
		}
	}
	private static final String[] strings = unpack("", ' ');

	// The texts are stored as an XOR-masked, length-prefixed blob and decoded once at class load.
	private static String[] unpack(String packed, char firstLength) {
		String[] result = new String[2];
		int index = 0;
		int pos = 0;
		int length = firstLength;
		while (true) {
			result[index++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return result;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 132;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 202;
				break;
			case 4:
				mask = 171;
				break;
			case 5:
				mask = 118;
				break;
			default:
				mask = 139;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
