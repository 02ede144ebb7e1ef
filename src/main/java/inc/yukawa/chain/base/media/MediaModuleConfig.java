/*
 * Declares the image and file repository beans, each pairing a read DAO and a write DAO over the
 * same reactive Hibernate session factory. The caller supplier is optional and is null when no
 * bean with the "chain.callerSupplier" qualifier exists.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileFilter;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;

import java.util.function.Supplier;

import org.hibernate.reactive.mutiny.Mutiny;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import reactor.core.publisher.Mono;

/**
 * Configuration for media module
 */
@Configuration
public class MediaModuleConfig {

    /**
     * Repo for image module.
     */
    @Bean
    public JpaRepo<Integer, Image, ImageFilter> imageRepo(
        Mutiny.SessionFactory sessionFactory,
        @Autowired(required = false) @Qualifier("chain.callerSupplier") Supplier<Mono<String>> callerSupplier
    ) {
        // This bean's type matches the repo parameter of the ImageService constructor, which is
        // how that service gets its image storage.
        return new JpaRepo<>(new ImageReadDao(sessionFactory), new ImageWriteDao(sessionFactory), callerSupplier);
    }

    /**
     * Repo for file module.
     */
    @Bean
    public JpaRepo<Integer, File, FileFilter> fileRepo(
        Mutiny.SessionFactory sessionFactory,
        @Autowired(required = false) @Qualifier("chain.callerSupplier") Supplier<Mono<String>> callerSupplier
    ) {
        return new JpaRepo<>(new FileReadDao(sessionFactory), new FileWriteDao(sessionFactory), callerSupplier);
    }

}
