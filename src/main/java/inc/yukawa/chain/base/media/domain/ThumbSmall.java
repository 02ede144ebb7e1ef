/*
 * JPA entity type inheriting ImageBody's mapping for an image id and its bytes.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

import jakarta.persistence.Entity;

@Entity
public class ThumbSmall extends ImageBody {

	/**
	 * Required by JPA when loading rows.
	 */
	public ThumbSmall() {
		super();
	}

	public ThumbSmall(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}
