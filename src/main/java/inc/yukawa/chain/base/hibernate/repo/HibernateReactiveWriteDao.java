package inc.yukawa.chain.base.hibernate.repo;

import static inc.yukawa.chain.base.hibernate.repo.HibernateReactiveReadDao.toMono;

import io.smallrye.mutiny.Uni;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.core.GenericTypeResolver;

import reactor.core.publisher.Mono;

/**
 * Write side of a repo: each call is a transaction of its own.
 */
public abstract class HibernateReactiveWriteDao<K, E> {

	protected final Mutiny.SessionFactory sessionFactory;

	protected final Class<E> entityClass;

	@SuppressWarnings("unchecked")
	protected HibernateReactiveWriteDao(Mutiny.SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		// Index 1 is E among K, E. A subclass must fix E to a concrete class, or this resolution
		// fails here.
		this.entityClass = (Class<E>) GenericTypeResolver.resolveTypeArguments(getClass(), HibernateReactiveWriteDao.class)[1];
	}

	/**
	 * Inserts a new record or updates a stored one, with the bodies it holds.
	 *
	 * @return the stored state, with a generated key for a new record.
	 */
	public Mono<E> put(E entity) {
		// merge returns a managed copy, and only that copy carries the generated key. Callers must
		// use the returned value, not the argument.
		return toMono(sessionFactory.withTransaction(session -> session.merge(entity)));
	}

	/**
	 * Deletes the record and its bodies; a key that matches nothing deletes nothing.
	 */
	public Mono<Void> deleteByKey(K key) {
		// The record is found first because remove needs a managed entity. A missing record passes
		// a null item through, and nothing is removed.
		return toMono(sessionFactory.withTransaction(session -> session.find(entityClass, key)
				.call(entity -> entity == null ? Uni.createFrom().nullItem() : session.remove(entity)))).then();
	}

}
