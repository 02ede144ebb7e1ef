/*
 * Generic reactive read base for an entity E with key K and a MediaFilter subtype F. The
 * constructor resolves E from a subclass's type arguments, so a concrete subclass must bind them.
 * find opens a Mutiny session, builds a criteria query on E, lets the subclass add fetches through
 * withFetch and conditions through withPredicates, applies the pager, and turns the result list
 * into a Flux; load looks up one record by key. The where* helpers read a value from a Supplier
 * and add a predicate only when it is non-null. toMono bridges Mutiny to Reactor for both this
 * class and the write DAO.
 */
package inc.yukawa.chain.base.hibernate.repo;

import inc.yukawa.chain.base.core.domain.change.ChangeFilter.DateRange;
import inc.yukawa.chain.base.core.domain.media.MediaFilter;

import io.smallrye.mutiny.Uni;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.core.GenericTypeResolver;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Read side of a repo: turns a filter into a criteria query. Subclasses name what to fetch and
 * which predicates the filter adds; the where* helpers add no predicate for a null value.
 */
public abstract class HibernateReactiveReadDao<K, E, F extends MediaFilter> {

	protected final Mutiny.SessionFactory sessionFactory;

	protected final Class<E> entityClass;

	@SuppressWarnings("unchecked")
	protected HibernateReactiveReadDao(Mutiny.SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		// Arguments come back in declaration order, so index 1 is E, with K at 0 and F at 2.
		this.entityClass = (Class<E>) GenericTypeResolver.resolveTypeArguments(getClass(), HibernateReactiveReadDao.class)[1];
	}

	protected abstract void withFetch(CriteriaQuery<?> query, Root<E> root, F filter);

	protected abstract List<Predicate> withPredicates(F filter, Root<E> root, CriteriaBuilder cb);

	public Flux<E> find(F filter) {
		return toMono(sessionFactory.withSession(session -> {
			CriteriaBuilder cb = sessionFactory.getCriteriaBuilder();
			CriteriaQuery<E> query = cb.createQuery(entityClass);
			Root<E> root = query.from(entityClass);
			// Runs before where on the same root, so whatever joins or fetches it adds are part of
			// the query that the predicates then restrict.
			withFetch(query, root, filter);
			// where combines the predicates with AND; an empty list leaves the query unrestricted.
			query.where(withPredicates(filter, root, cb).toArray(new Predicate[0]));
			Mutiny.SelectionQuery<E> selection = session.createQuery(query);
			// Only a present pager limits; without one the whole match is read into one list.
			if (filter.getPager() != null) {
				selection.setMaxResults(filter.getPager().getPageSize());
			}
			return selection.getResultList();
		})).flatMapIterable(list -> list);
	}

	public Mono<E> load(K key) {
		// A key with no record gives a null item, which toMono turns into an empty Mono.
		return toMono(sessionFactory.withSession(session -> session.find(entityClass, key)));
	}

	protected void whereEquals(List<Predicate> predicates, CriteriaBuilder cb, Expression<?> path, Supplier<?> value) {
		Object v = value.get();
		if (v != null) {
			// Skipping null means an unset filter field never narrows the query; a null column
			// cannot be matched through this helper.
			predicates.add(cb.equal(path, v));
		}
	}

	protected void whereIn(List<Predicate> predicates, CriteriaBuilder cb, Expression<?> path, Supplier<? extends Collection<?>> values) {
		Collection<?> v = values.get();
		if (v != null) {
			// Only null is skipped; an empty collection still adds an IN predicate.
			predicates.add(path.in(v));
		}
	}

	protected void whereLike(List<Predicate> predicates, CriteriaBuilder cb, Expression<String> path, Supplier<String> pattern) {
		String v = pattern.get();
		if (v != null) {
			// The pattern is used as given, so the caller supplies wildcards: %first% matches any
			// value containing first.
			predicates.add(cb.like(path, v));
		}
	}

	/**
	 * Adds the bounds of the range that are given; both are inclusive.
	 */
	protected void whereBetween(List<Predicate> predicates, CriteriaBuilder cb, Expression<Date> path, Supplier<DateRange> range) {
		DateRange v = range.get();
		// Each bound is checked on its own, so a range with only from leaves the upper end open,
		// and a null range adds nothing.
		if (v != null && v.getFrom() != null) {
			predicates.add(cb.greaterThanOrEqualTo(path, v.getFrom()));
		}
		if (v != null && v.getTo() != null) {
			predicates.add(cb.lessThanOrEqualTo(path, v.getTo()));
		}
	}

	/**
	 * Subscribes the Uni once for each subscriber of the Mono; a null item completes it empty.
	 */
	static <T> Mono<T> toMono(Uni<T> uni) {
		// Passing a supplier defers the Uni, so building the Mono opens no session until it is
		// subscribed.
		return Mono.fromCompletionStage(uni::subscribeAsCompletionStage);
	}

}
