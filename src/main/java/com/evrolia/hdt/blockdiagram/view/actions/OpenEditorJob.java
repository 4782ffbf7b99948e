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

	OpenEditorJob(GroupAllAction action, String name, IFile file) {
		super(name);
		this.action = action;
		this.file = file;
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
			GroupAllAction.logger.warn(e.getMessage(), e);
			return new Status(IStatus.ERROR, strings[0], e.getMessage());
		}
	}
	private static final String[] strings = unpack("\u00e7\u0068\u003f\u00e4\u00ce\u0000\u00f9\u00eb\u006b\u003b\u00ab\u0085\u001e\u00ef\u00f0\u0029\u0030\u00a6\u00c4\u0015\u00e0\u00e0\u006e\u0033\u00ad\u00d9\u0017\u00e6\u00aa\u0071\u003b\u00af\u00dc\u002e\u00e7\u0068\u003f\u00e4\u00ce\u0000\u00f9\u00eb\u006b\u003b\u00ab\u0085\u001e\u00ef\u00f0\u0029\u0035\u00b8\u00ca\u0006\u00e3\u00ed\u0064\u0021\u00e4\u00ec\u0004\u00ea\u00f4\u006f\u003b\u00a9\u00d8\u0035\u00e4\u00ea\u0061\u003b\u00ad\u00de\u0004\u00ea\u00f0\u006e\u003d\u00a4", '!');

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
