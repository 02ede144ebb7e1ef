/*
 * Provides the write side for File records by passing the reactive session factory to the
 * inherited Hibernate write logic, keyed by Integer.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.hibernate.repo.HibernateReactiveWriteDao;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.stereotype.Repository;

@Repository
public class FileWriteDao extends HibernateReactiveWriteDao<Integer, File> {

	public FileWriteDao(Mutiny.SessionFactory sessionFactory) {
		super(sessionFactory);
	}

}
