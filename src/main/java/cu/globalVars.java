/*
 * Keeps one shared instance, gloVar, whose fields carry login and upload state between the windows
 * and worker threads of the package. The setters for allowUpload, userHash, userName and userPW
 * remove every "\n", so values taken straight from server responses compare without trailing
 * newlines. The remaining setters store their argument unchanged.
 */
package cu;

public class globalVars {
	public static globalVars gloVar = new globalVars();
	   
	/**
	 * Starts as "NOTOK", so getAllowUpload returns a refused state before any password check has
	 * run.
	 */
	private String allowUpload = "NOTOK";
	private String folder;
	private String uploadStatus;
	private String pw;
	private String userHash;
	private String userName;
	private String userPW;

	public String getPW() {
		return this.pw;
	}

	public void setPW(String pw) {
		this.pw = pw;
	}
	
	public String getUploadStatus() {
		return this.uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	
	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getAllowUpload() {
		return this.allowUpload;
	}

	public void setAllowUpload(String allowUpload) {
		// A null argument throws NullPointerException, because replace is called on it.
		this.allowUpload = allowUpload.replace("\n", "");
	}
	
	public String getUserHash() {
		return this.userHash;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash.replace("\n", "");
	}
	
	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName.replace("\n", "");
	}
	
	public String getUserPW() {
		return this.userPW;
	}

	public void setUserPW(String userPW) {
		this.userPW = userPW.replace("\n", "");
	}
}
