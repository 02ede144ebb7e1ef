package inc.yukawa.chain.base.hibernate.repo;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.media.MediaBase;
import inc.yukawa.chain.base.core.domain.media.MediaFilter;

import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Repo joining a read and a write DAO. put stamps who saved a record and when: created on its
 * first save, change on every save.
 */
public class JpaRepo<K, E extends MediaBase & Keyed<K>, F extends MediaFilter> {

	private final HibernateReactiveReadDao<K, E, F> readDao;

	private final HibernateReactiveWriteDao<K, E> writeDao;

	// May be null; the user of a stamp is then null.
	private final Supplier<Mono<String>> callerSupplier;

	public JpaRepo(HibernateReactiveReadDao<K, E, F> readDao, HibernateReactiveWriteDao<K, E> writeDao,
			Supplier<Mono<String>> callerSupplier) {
		this.readDao = readDao;
		this.writeDao = writeDao;
		this.callerSupplier = callerSupplier;
	}

	public Flux<E> find(F filter) {
		return readDao.find(filter);
	}

	public Flux<K> findKeys(F filter) {
		// Full records are read just to take their keys.
		return readDao.find(filter).map(e -> e.key());
	}

	public Mono<E> load(K key) {
		return readDao.load(key);
	}

	public Mono<E> put(E entity) {
		// A null supplier behaves like a caller Mono that is empty.
		Mono<String> caller = callerSupplier == null ? Mono.empty() : callerSupplier.get();
		// An empty caller becomes an empty Optional so the save still runs. Without this, flatMap
		// would skip the save and put would complete empty.
		return caller.map(Optional::of).defaultIfEmpty(Optional.empty()).flatMap(user -> {
			// One stamp serves both fields, so a first save has the same user and date in created
			// and change.
			Change change = new Change(user.orElse(null), new Date());
			// A record that already has created keeps it, even when the caller sent it with a new
			// record.
			if (entity.getCreated() == null) {
				entity.setCreated(change);
			}
			entity.setChange(change);
			return writeDao.put(entity);
		});
	}

	public Mono<Void> deleteByKey(K key) {
		return writeDao.deleteByKey(key);
	}

}
