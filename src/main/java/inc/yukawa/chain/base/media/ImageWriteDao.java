package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.hibernate.repo.HibernateReactiveWriteDao;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.stereotype.Repository;

/**
 * Write side for Image records keyed by Integer. All behaviour comes from
 * HibernateReactiveWriteDao.
 */
@Repository
public class ImageWriteDao extends HibernateReactiveWriteDao<Integer, Image> {

	/**
	 * The type arguments Integer and Image are what the base constructor resolves entityClass
	 * from.
	 */
	public ImageWriteDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}

}
