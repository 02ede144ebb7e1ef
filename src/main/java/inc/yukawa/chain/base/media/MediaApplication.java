/*
 * Spring Boot entry point that also builds the Hibernate Reactive session factory used by the
 * DAOs. The factory is set up from the three chain.db properties and registers File, FileBody,
 * Image and four thumbnail entities explicitly, so an entity missing from this list is not mapped.
 * Tables are created or updated from the mappings at start. Spring closes the factory on shutdown
 * through destroyMethod.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileBody;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.media.domain.ThumbDefault;
import inc.yukawa.chain.base.media.domain.ThumbLarge;
import inc.yukawa.chain.base.media.domain.ThumbMedium;
import inc.yukawa.chain.base.media.domain.ThumbSmall;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.reactive.mutiny.Mutiny;
import org.hibernate.reactive.provider.ReactiveServiceRegistryBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Starts the media service.
 */
@SpringBootApplication
public class MediaApplication {

	public static void main(String[] args) {
		SpringApplication.run(MediaApplication.class, args);
	}

	/**
	 * The records' session factory. Hibernate creates or updates their tables at start; embedded
	 * columns are named by their path, such as related_id or created_date.
	 */
	@Bean(destroyMethod = "close")
	public Mutiny.SessionFactory sessionFactory(@Value("${chain.db.url}") String url,
			@Value("${chain.db.user}") String user, @Value("${chain.db.password}") String password) {
		// The four Thumb classes must be listed because Image's body fields target them;
		// component-path naming keeps the columns of embeddables of the same type, such as the two
		// Change stamps, apart.
		Configuration configuration = new Configuration()
				.addAnnotatedClass(File.class).addAnnotatedClass(FileBody.class).addAnnotatedClass(Image.class)
				.addAnnotatedClass(ThumbDefault.class).addAnnotatedClass(ThumbLarge.class)
				.addAnnotatedClass(ThumbMedium.class).addAnnotatedClass(ThumbSmall.class)
				.setProperty(AvailableSettings.URL, url)
				.setProperty(AvailableSettings.USER, user)
				.setProperty(AvailableSettings.PASS, password)
				.setProperty(AvailableSettings.HBM2DDL_AUTO, "update")
				.setProperty(AvailableSettings.IMPLICIT_NAMING_STRATEGY, "component-path");
		// The reactive registry makes the built factory reactive, and unwrap exposes it through
		// the Mutiny API that the DAOs take.
		return configuration.buildSessionFactory(new ReactiveServiceRegistryBuilder()
				.applySettings(configuration.getProperties()).build()).unwrap(Mutiny.SessionFactory.class);
	}

}
