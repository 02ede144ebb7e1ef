/*
 * Own JPA entity type over ImageBody; both constructors simply delegate upward.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

import jakarta.persistence.Entity;

@Entity
public class ThumbMedium extends ImageBody {

	/**
	 * JPA needs a no-arg constructor.
	 */
	public ThumbMedium() {
		super();
	}

	public ThumbMedium(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}
