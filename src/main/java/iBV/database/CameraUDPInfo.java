/*
 * A plain holder for one search result. The setters store values unchanged, so the length of mac
 * is not enforced here.
 */
package iBV.database;

/**
 * A camera found by the UDP search: its address, MAC (12 ASCII characters) and TCP port.
 */
public class CameraUDPInfo {
	private String ip;
	private String mac;
	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
