package inc.yukawa.chain.base.core.domain.media;

import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

/**
 * The bytes of one size of an image, keyed by its imageId. Each size is an entity of its own.
 */
@MappedSuperclass
public abstract class ImageBody {

	/**
	 * Not generated. It must carry the imageId of its Image before it is stored.
	 */
	@Id
	private Integer imageId;

	private byte[] data;

	/**
	 * Protected, since only the Thumb subclass entities are created.
	 */
	protected ImageBody() {
	}

	protected ImageBody(Integer imageId, byte[] data) {
		this.imageId = imageId;
		this.data = data;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
