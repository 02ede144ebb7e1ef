/*
 * Separate JPA entity type that adds nothing to ImageBody's image-id and data mapping.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

import jakarta.persistence.Entity;

@Entity
public class ThumbLarge extends ImageBody {

	/**
	 * Kept for JPA instantiation.
	 */
	public ThumbLarge() {
		super();
	}

	public ThumbLarge(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}
