/*
 * Distinct JPA entity type reusing ImageBody's image-id and byte-data mapping unchanged.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

import jakarta.persistence.Entity;

@Entity
public class ThumbDefault extends ImageBody {

	/**
	 * JPA requires this no-arg constructor.
	 */
	public ThumbDefault() {
		super();
	}

	public ThumbDefault(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}
