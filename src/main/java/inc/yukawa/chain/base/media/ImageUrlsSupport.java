/*
 * Adds image url maps to a list of entities of one module and entity type using one batched lookup
 * per list. The single-entity form wraps the list form and returns the same entity.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.entity.Imaged;
import inc.yukawa.chain.base.core.domain.entity.Keyed;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import reactor.core.publisher.Mono;

/**
 * Helper class loading image urls for a collection of entities.
 */
public class ImageUrlsSupport<E extends Imaged & Keyed<?>> {
    private final String module;
    private final String entity;
    private final ImageService imageService;

    public ImageUrlsSupport(String module, String entity, ImageService imageService) {
        this.module = module;
        this.entity = entity;
        this.imageService = imageService;
    }

    public Mono<E> enhance(E entity){
        return enhance(Collections.singletonList(entity)).thenReturn(entity);
    }

    /**
     * Enhances given entities with image urls.
     *
     * @param entities to be enhanced.
     * @return same entities each containing its image urls.
     */
    public Mono<List<E>> enhance(List<E> entities){
        // The service's batch getUrls rejects an empty id set, so an empty list is returned
        // unchanged before any lookup.
        if (entities.isEmpty()) return Mono.just(entities);
        // Entities are grouped by their key as a string, so two entities with equal keys both
        // receive the same urls; a null key groups under "null".
        Map<String, List<E>> byId = entities.stream().collect(Collectors.groupingBy(e -> Objects.toString(e.key())));

        return imageService.getUrls(module, entity, byId.keySet())
            .flatMap(res -> {
                res.forEach((chainKey, imageUrls) -> {
                    // Results come back per ChainKey and are matched by id; an entity with no
                    // images is left as it was rather than given an empty map.
                    List<E> el = byId.get(chainKey.getId());
                    if (el != null) el.forEach(e -> e.setImageUrls(imageUrls));
                });
                return Mono.just(entities);
            });
    }
}
