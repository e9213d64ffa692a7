package com.velrotro.imit.protocol;

/**
 * One reading decoded from a meter frame: the unscaled count, its display text and unit, the
 * decimal places, and the no-data, overload and "less/greater than" marks.
 */
public class ValData {

	public double ValD;
	public String strValD = "";
	public boolean NoData;

	private String strUnitD = "";
	private int pointPosD;
	private boolean olData;
	private boolean bLess;

	public double getValD() {
		return ValD;
	}

	public void setValD(double valD) {
		ValD = valD;
	}

	public String getStrValD() {
		return strValD;
	}

	public void setStrValD(String strValD) {
		this.strValD = strValD;
	}

	public boolean isNoData() {
		return NoData;
	}

	public void setNoData(boolean noData) {
		NoData = noData;
	}

	public String getStrUnitD() {
		return strUnitD;
	}

	public void setStrUnitD(String strUnitD) {
		this.strUnitD = strUnitD;
	}

	public void setPointPosD(int pointPosD) {
		this.pointPosD = pointPosD;
	}

	public boolean isOlData() {
		return olData;
	}

	public void setOlData(boolean olData) {
		this.olData = olData;
	}

	public boolean isbLess() {
		return bLess;
	}

	public void setbLess(boolean bLess) {
		this.bLess = bLess;
	}
}
