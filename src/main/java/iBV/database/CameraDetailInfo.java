/*
 * Extends CameraInfo with five more string fields (registration time, product type, product
 * number, hardware version and production date), each with a getter and setter.
 */
package iBV.database;

public class CameraDetailInfo extends CameraInfo {

	/**
	 * All five start null. Nothing links hardwareversion to the inherited CurrentHardWareVerson,
	 * so each must be set on its own.
	 */
	private String regtime;
	private String producttype;
	private String productno;
	private String hardwareversion;
	private String productiondate;

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getProductno() {
		return productno;
	}

	public void setProductno(String productno) {
		this.productno = productno;
	}

	public String getHardwareversion() {
		return hardwareversion;
	}

	public void setHardwareversion(String hardwareversion) {
		this.hardwareversion = hardwareversion;
	}

	public String getProductiondate() {
		return productiondate;
	}

	public void setProductiondate(String productiondate) {
		this.productiondate = productiondate;
	}

}
