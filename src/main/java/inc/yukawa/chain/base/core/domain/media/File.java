package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.entity.Keyed;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;

import org.hibernate.Hibernate;

/**
 * A stored file. Its bytes are a body of their own, keyed by the same fileId.
 */
@Entity
public class File extends MediaBase implements Keyed<Integer> {

	/**
	 * Assigned by the database on insert, so it is null on a record not yet stored.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer fileId;

	private Long size;

	// Never part of the record's JSON. Loaded only when a query fetches it.
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private FileBody body;

	@Override
	public Integer key() {
		return fileId;
	}

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * @return the body, or null when it was not loaded.
	 */
	public FileBody getBody() {
		// Hibernate.isInitialized answers false for an unfetched lazy proxy, so it is never handed
		// out. A null field stays null.
		return Hibernate.isInitialized(body) ? body : null;
	}

	/**
	 * Cascade ALL stores and deletes this body along with the file.
	 */
	public void setBody(FileBody body) {
		this.body = body;
	}

}
