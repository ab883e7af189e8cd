/*
 * Plain holder for the version, name, description and download URL of the build on the update
 * server. name has a setter but no getter here.
 */
package com.bratetra.lib.update;

/**
 * 服务器上的版本信息
 */
public class UpdateInfo {
	private String version;
	private String name;
	private String description;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
