/*
 * Builds Hibernate Reactive criteria for reading File records. The inherited read path calls
 * withFetch to decide whether the body association is joined into the query. It calls
 * withPredicates to turn a FileFilter into conditions on the File root and on its embedded related
 * key, info, created and change parts. Every condition goes into one list that is handed back to
 * the base class. The filter getters are passed as method references, so the base helpers read
 * each value themselves.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileFilter;
import inc.yukawa.chain.base.hibernate.repo.HibernateReactiveReadDao;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.stereotype.Repository;

@Repository
public class FileReadDao extends HibernateReactiveReadDao<Integer, File, FileFilter> {

	public FileReadDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	protected void withFetch(CriteriaQuery<?> query, Root<File> root, FileFilter filter) {
		// Boolean.TRUE.equals treats both null and false as no fetch, so the body is joined only
		// when explicitly requested. FileService.download turns a null into true before it
		// queries.
		if (Boolean.TRUE.equals(filter.getFetchBody())) {
			root.fetch("body");
		}
	}

	@Override
	protected List<Predicate> withPredicates(FileFilter filter, Root<File> root, CriteriaBuilder cb) {
		List<Predicate> predicates = new ArrayList<>();
		whereEquals(predicates, cb, root.get("fileId"), filter::getFileId);
		// fileId and fileIds both target the same column, so a filter that carries both adds two
		// conditions on it.
		whereIn(predicates, cb, root.get("fileId"), filter::getFileIds);
		whereEquals(predicates, cb, root.get("mime"), filter::getMime);
		whereEquals(predicates, cb, root.get("category"), filter::getCategory);
		whereEquals(predicates, cb, root.get("position"), filter::getPosition);
		ChainKey relatedFilter = filter.getRelated();
		if (relatedFilter != null) {
			Path<ChainKey> relatedPath = root.get("related");
			whereEquals(predicates, cb, relatedPath.get("module"), relatedFilter::getModule);
			whereEquals(predicates, cb, relatedPath.get("entity"), relatedFilter::getEntity);
			whereEquals(predicates, cb, relatedPath.get("id"), relatedFilter::getId);
			// relatedIds is read from the outer filter but only inside this block, so it takes
			// effect only when a related key is also present.
			whereIn(predicates, cb, relatedPath.get("id"), filter::getRelatedIds);
		}
		InfoFilter infoFilter = filter.getInfo();
		if (infoFilter != null) {
			Path<Info> infoPath = root.get("info");
			whereEquals(predicates, cb, infoPath.get("id"), infoFilter::getId);
			whereEquals(predicates, cb, infoPath.get("name"), infoFilter::getName);
			whereEquals(predicates, cb, infoPath.get("shortName"), infoFilter::getShortName);
			// Unlike the other info fields, the description goes through whereLike rather than an
			// equality check.
			whereLike(predicates, cb, infoPath.get("desc"), infoFilter::getDesc);
		}
		ChangeFilter createdFilter = filter.getCreated();
		if (createdFilter != null) {
			Path<Change> createdPath = root.get("created");
			whereEquals(predicates, cb, createdPath.get("user"), createdFilter::getUser);
			// Created and change each get an exact user match and a date range through
			// whereBetween on their own path.
			whereBetween(predicates, cb, createdPath.get("date"), createdFilter::getDate);
		}
		ChangeFilter changeFilter = filter.getChange();
		if (changeFilter != null) {
			Path<Change> changePath = root.get("change");
			whereEquals(predicates, cb, changePath.get("user"), changeFilter::getUser);
			whereBetween(predicates, cb, changePath.get("date"), changeFilter::getDate);
		}
		return predicates;
	}

}
