package cn.calbefen.common.model;

/**
 * An SDK resource file on the server: its id, name, download path and version.
 */
public class ResourceTO {

	/**
	 * Matches the resource table's primary key.
	 */
	private Integer id;
	private String name;
	private String filePath;
	/**
	 * Null when the stored row has no version. ResourceDAO keeps NULL apart from 0.
	 */
	private Integer version;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
