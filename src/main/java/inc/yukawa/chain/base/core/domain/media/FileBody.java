/*
 * Entity holding a file's bytes, keyed by the fileId of its File; File reaches it through a lazy
 * one-to-one with cascade ALL, so it is saved and removed together with the File.
 */
package inc.yukawa.chain.base.core.domain.media;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * The bytes of a file, keyed by its fileId.
 */
@Entity
public class FileBody {

	@Id
	private Integer fileId;

	private byte[] data;

	public FileBody() {
	}

	public FileBody(Integer fileId, byte[] data) {
		this.fileId = fileId;
		this.data = data;
	}

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
