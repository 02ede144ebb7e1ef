/*
 * Builds Hibernate Reactive criteria for reading Image records, in the same shape as the File
 * reader. withFetch picks which binary association to join for the query. withPredicates converts
 * an ImageFilter into conditions on image id, mime, category and position, and on the embedded
 * related key, info, created and change parts. The resulting list goes back to the inherited read
 * path, which applies it together with the fetch choice.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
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
public class ImageReadDao extends HibernateReactiveReadDao<Integer, Image, ImageFilter> {

	public ImageReadDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	@Override
	protected void withFetch(CriteriaQuery<?> query, Root<Image> root, ImageFilter filter) {
		// A null size fetches no binary association, so records come back with their metadata
		// only.
		if (filter.getFetchBody() != null) {
			switch (filter.getFetchBody()) {
				case SMALL:
					root.fetch("thumbnailSmall");
					break;
				case MEDIUM:
					root.fetch("thumbnailMedium");
					break;
				case LARGE:
					root.fetch("thumbnailLarge");
					break;
				// Any size other than the three thumbnail constants joins the full image.
				default:
					root.fetch("image");
					break;
			}
		}
	}
		
	@Override
	protected List<Predicate> withPredicates(ImageFilter filter, Root<Image> root, CriteriaBuilder cb) {
		List<Predicate> predicates = new ArrayList<>();
		whereEquals(predicates, cb, root.get("imageId"), filter::getImageId);
		// As with files, imageId and imageIds add separate conditions on the same column when both
		// are set.
		whereIn(predicates, cb, root.get("imageId"), filter::getImageIds);
		whereEquals(predicates, cb, root.get("mime"), filter::getMime);
		whereEquals(predicates, cb, root.get("category"), filter::getCategory);
		whereEquals(predicates, cb, root.get("position"), filter::getPosition);
		ChainKey relatedFilter = filter.getRelated();
		if (relatedFilter != null) {
			Path<ChainKey> relatedPath = root.get("related");
			whereEquals(predicates, cb, relatedPath.get("module"), relatedFilter::getModule);
			whereEquals(predicates, cb, relatedPath.get("entity"), relatedFilter::getEntity);
			whereEquals(predicates, cb, relatedPath.get("id"), relatedFilter::getId);
			// relatedIds comes from the outer filter, yet it only takes effect when a related key
			// is present.
			whereIn(predicates, cb, relatedPath.get("id"), filter::getRelatedIds);
		}
		InfoFilter infoFilter = filter.getInfo();
		if (infoFilter != null) {
			Path<Info> infoPath = root.get("info");
			whereEquals(predicates, cb, infoPath.get("id"), infoFilter::getId);
			whereEquals(predicates, cb, infoPath.get("name"), infoFilter::getName);
			whereEquals(predicates, cb, infoPath.get("shortName"), infoFilter::getShortName);
			// The description is matched with whereLike, while the other info fields need an exact
			// match.
			whereLike(predicates, cb, infoPath.get("desc"), infoFilter::getDesc);
		}
		ChangeFilter createdFilter = filter.getCreated();
		if (createdFilter != null) {
			Path<Change> createdPath = root.get("created");
			whereEquals(predicates, cb, createdPath.get("user"), createdFilter::getUser);
			// Created and change dates are matched as ranges and users as exact values.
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
