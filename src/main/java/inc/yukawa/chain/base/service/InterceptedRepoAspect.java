/*
 * Service base whose five methods each forward to the JpaRepo unchanged, so put gets the repo's
 * created and change stamps. A subclass can override a method to add work before or after the repo
 * call.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.media.MediaBase;
import inc.yukawa.chain.base.core.domain.media.MediaFilter;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Base of the services: the operations of their repo.
 */
public class InterceptedRepoAspect<K, E extends MediaBase & Keyed<K>, F extends MediaFilter> {

	protected final JpaRepo<K, E, F> repo;

	public InterceptedRepoAspect(JpaRepo<K, E, F> repo) {
		this.repo = repo;
	}

	/**
	 * Answers the stored state, with a generated key for a new record.
	 */
	public Mono<E> put(E entity) {
		return repo.put(entity);
	}

	public Mono<E> load(K key) {
		return repo.load(key);
	}

	public Flux<E> find(F filter) {
		return repo.find(filter);
	}

	public Flux<K> findKeys(F filter) {
		return repo.findKeys(filter);
	}

	public Mono<Void> deleteByKey(K key) {
		return repo.deleteByKey(key);
	}

}
