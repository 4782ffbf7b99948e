package com.evrolia.hdt.graphics.ggraph;

public class GPort extends Terminal {

	private boolean output;

	/** Whether the port leaves its block, which puts it on the block's east side. */
	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}
}
