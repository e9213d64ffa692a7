package com.velrotro.imit.protocol;

/**
 * The readings of one RCD auto test, one per step: x1/2, x1, x2 and x5 of the rated current,
 * each at 0° and 180°.
 */
public class RCDValue {

	private ValData x12_0;
	private ValData x12_180;
	private ValData x1_0;
	private ValData x1_180;
	private ValData x2_0;
	private ValData x2_180;
	private ValData x5_0;
	private ValData x5_180;

	public void setX12_0(ValData x12_0) {
		this.x12_0 = x12_0;
	}

	public void setX12_180(ValData x12_180) {
		this.x12_180 = x12_180;
	}

	public void setX1_0(ValData x1_0) {
		this.x1_0 = x1_0;
	}

	public void setX1_180(ValData x1_180) {
		this.x1_180 = x1_180;
	}

	public void setX2_0(ValData x2_0) {
		this.x2_0 = x2_0;
	}

	public void setX2_180(ValData x2_180) {
		this.x2_180 = x2_180;
	}

	public void setX5_0(ValData x5_0) {
		this.x5_0 = x5_0;
	}

	public void setX5_180(ValData x5_180) {
		this.x5_180 = x5_180;
	}
}
