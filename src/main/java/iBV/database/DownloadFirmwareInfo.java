/*
 * A plain holder for the header fields of a firmware download reply. The setters store values
 * unchanged, and nothing relates the block fields to one another.
 */
package iBV.database;

/**
 * The head of a firmware download reply: what the file is and which blocks it carries.
 */
public class DownloadFirmwareInfo {
	private String productnum;
	private String productmodel;
	private String hardwareversion;
	private int filetype;
	/**
	 * beginblock, endblock and totalblock are stored as given. Nothing here checks that beginblock
	 * is at most endblock or that endblock lies within totalblock, so a reader must check them
	 * before using them as indexes.
	 */
	private int beginblock;
	private int endblock;
	private int totalblock;

	public String getProductnum() {
		return productnum;
	}

	public void setProductnum(String productnum) {
		this.productnum = productnum;
	}

	public String getProductmodel() {
		return productmodel;
	}

	public void setProductmodel(String productmodel) {
		this.productmodel = productmodel;
	}

	public String getHardwareversion() {
		return hardwareversion;
	}

	public void setHardwareversion(String hardwareversion) {
		this.hardwareversion = hardwareversion;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getBeginblock() {
		return beginblock;
	}

	public void setBeginblock(int beginblock) {
		this.beginblock = beginblock;
	}

	public int getEndblock() {
		return endblock;
	}

	public void setEndblock(int endblock) {
		this.endblock = endblock;
	}

	public int getTotalblock() {
		return totalblock;
	}

	public void setTotalblock(int totalblock) {
		this.totalblock = totalblock;
	}
}
