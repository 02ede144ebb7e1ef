/*
 * Generic base for REST controllers over a media entity: subclasses pass an InterceptedRepoAspect
 * to the constructor and reach every repo operation through the protected aspect field.
 */
package inc.yukawa.chain.base.rest.ctrl;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.media.MediaBase;
import inc.yukawa.chain.base.core.domain.media.MediaFilter;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

/**
 * Base of the controllers: holds the service that they call.
 */
public abstract class RepoAspectRest<K, E extends MediaBase & Keyed<K>, F extends MediaFilter> {

	protected final InterceptedRepoAspect<K, E, F> aspect;

	protected RepoAspectRest(InterceptedRepoAspect<K, E, F> aspect) {
		this.aspect = aspect;
	}

}
