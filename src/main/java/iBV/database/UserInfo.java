/*
 * A plain holder filled from the reply; the setters store values unchanged and check none of them.
 */
package iBV.database;

/**
 * A user's profile as the cloud returns it (information.htm). Unset Strings are null, ints 0.
 */
public class UserInfo {
	/**
	 * TS is a String here, unlike the long TS of BabySleepRecordLog, so it keeps whatever text the
	 * reply carried.
	 */
	private String TS;
	private int age;
	private int gander;
	private String name;
	private String pic;

	public String getTS() {
		return TS;
	}

	public void setTS(String tS) {
		TS = tS;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGander() {
		return gander;
	}

	public void setGander(int gander) {
		this.gander = gander;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
