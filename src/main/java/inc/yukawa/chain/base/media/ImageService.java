package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageBody;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.core.domain.media.ImageSize;
import inc.yukawa.chain.base.core.domain.media.MediaBase;
import inc.yukawa.chain.base.core.filter.Pager;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.base.media.domain.ThumbDefault;
import inc.yukawa.chain.base.media.domain.ThumbLarge;
import inc.yukawa.chain.base.media.domain.ThumbMedium;
import inc.yukawa.chain.base.media.domain.ThumbSmall;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;
import reactor.util.function.Tuple2;
import reactor.util.function.Tuples;

/**
 * Provides image management functions.
 */
@Service
@Validated
public class ImageService extends InterceptedRepoAspect<Integer, Image, ImageFilter> {

    private final ThumbnailService thumbnailService;

    /**
     * Overridable by configuration; asUrl uses it as the path of every generated download url,
     * with the image id as a query parameter.
     */
    @Value("${chain.media.image.downloadUrlPrefix:/image/download}")
    private String imageDownloadUrlPrefix;

    public ImageService(JpaRepo<Integer, Image, ImageFilter> repo, ThumbnailService thumbnailService) {
        super(repo);
        this.thumbnailService = thumbnailService;
    }

    /**
     * Loads image download urls for a referenced entity.
     */
    public Mono<Map<String, List<String>>> getUrls(ChainKey chainKey){
        Assert.hasText(chainKey.getModule(), "module");
        Assert.hasText(chainKey.getEntity(), "entity");
        Assert.hasText(chainKey.getId(), "id");
        ImageFilter filter = new ImageFilter();
        filter.setRelated(chainKey);
        // Results from find are grouped by related key, so only the entry for this exact key is
        // kept; an entity without images yields an empty map rather than an empty Mono.
        return find(filter)
            .collectList()
            .map(this::asUrlsMap)
            .map(r -> r.getOrDefault(chainKey, new HashMap<>()));
    }

    /**
     * Loads image urls for multiple referenced entities.
     */
    public Mono<Map<ChainKey, Map<String, List<String>>>> getUrls(String module, String entity, Set<String> ids){
        Assert.hasText(module, "module");
        Assert.hasText(entity, "entity");
        Assert.isTrue(ids != null && !ids.isEmpty(), "ids empty");

        ImageFilter filter = new ImageFilter();
        // The key carries no id so the filter matches the module and entity, while setRelatedIds
        // narrows it to the given ids.
        filter.setRelated(new ChainKey(module, entity, null));
        filter.setRelatedIds(ids);

        return find(filter).collectList().map(this::asUrlsMap);
    }


    /**
     * Generates thumbnails and saves an image.
     *
     * @return the saved image.
     */
    public Mono<Image> saveImage(Image image, Mono<FilePart> file) {
         // The bare image record is put only once the thumbnails are built, so an empty file
         // stores nothing; the first put supplies the image id that each thumbnail body is keyed by.
         return file.flatMap(thumbnailService::toThumbnails)
             .zipWhen(t4 -> put(image), (t4, img) -> {
                 img.setImage(new ThumbDefault(img.getImageId(), t4.getT1()));
                 img.setThumbnailLarge(new ThumbLarge(img.getImageId(), t4.getT2()));
                 img.setThumbnailMedium(new ThumbMedium(img.getImageId(), t4.getT3()));
                 img.setThumbnailSmall(new ThumbSmall(img.getImageId(), t4.getT4()));
                 return img;
             })
            .flatMap(this::put)
            .flatMap(img -> load(img.key()));
    }

    /**
     * Saves main image of a referenced entity.
     *
     * @param related reference to entity.
     * @param file data of image to save.
     * @return saved image.
     */
    public Mono<Image> saveMainImage(ChainKey related, Mono<FilePart> file){
        // Main images live in category "main" at position 0, so saving a new main image replaces
        // the old one.
        return replaceImage(related, "main", 0, file);
    }

    /**
     * Replaces existing image of a referenced entity slot. Deletes the image if nothing is uploaded.
     */
    public Mono<Image> replaceImage(ChainKey related, String category, Integer position, Mono<FilePart> file) {
        Assert.notNull(related, "related");
        Assert.notNull(related.getEntity(), "related.entity");
        Assert.notNull(related.getId(), "related.id");
        Assert.notNull(category, "category");

        ImageFilter f = new ImageFilter();
        f.setRelated(related);
        f.setCategory(category);
        f.setPosition(position);

        Image image = new Image();
        image.setCategory(category);
        image.setRelated(related);
        image.setPosition(position);

        // At most one image may match the slot; singleOrEmpty errors if several do. The old image
        // is looked up before the new one is saved and deleted after it, so a failed save keeps
        // it; if the file Mono is empty nothing is saved, which leaves the slot deleted.
        Mono<Integer> old = findKeys(f).singleOrEmpty().cache();
        Mono<Void> del = old.flatMap(this::deleteByKey);
        return old.then(saveImage(image, file)).flatMap(saved -> del.thenReturn(saved)).switchIfEmpty(del.then(Mono.empty()));
    }

    /**
     * Adds an image to referenced entity.
     *
     * @param related entity reference
     * @param file data
     * @return saved image.
     */
    public Mono<Image> appendAdditionalImage(ChainKey related, Mono<FilePart> file){
        return appendImage(related, "additional", file);
    }

    /**
     * Adds an image to referenced entity.
     *
     * @param related reference to entity.
     * @param file data of image to save.
     * @return saved image.
     */
    public Mono<Image> appendImage(ChainKey related, String category, Mono<FilePart> file) {
        Assert.hasText(category, "category");
        Assert.notNull(related, "related");
        Assert.notNull(related.getEntity(), "related.entity");
        Assert.notNull(related.getId(), "related.id");

        ImageFilter f = new ImageFilter();
        f.setRelated(related);
        f.setCategory(category);

        Image image = new Image();
        image.setCategory(category);
        image.setRelated(related);

        return find(f).collectList()
            .map(l -> l.stream().filter(i -> i.getPosition() != null).mapToInt(MediaBase::getPosition).max().orElse(0))
            .map(lastPos -> {
                image.setPosition(lastPos + 1);
                return image;
            })
            .flatMap(img -> saveImage(image, file));
    }

    /**
     * Downloads an image.
     */
    public Mono<Tuple2<ImageBody, Date>> download(ImageFilter filter) {
        // A page of two is enough to tell one match from several; with two matches singleOrEmpty
        // fails, and that failure is mapped to an IllegalArgumentException below.
        filter.setPager(new Pager(2));
        if (filter.getFetchBody() == null) filter.setFetchBody(ImageSize.DEFAULT);
        return find(filter).singleOrEmpty()
            .onErrorMap(IndexOutOfBoundsException.class, e -> new IllegalArgumentException("ambiguous filter, more than one image record matches"))
            .map(image -> {
                // Falls back to the current time when the record has no change date, so the caller
                // always gets a last-modified value.
                Date lastModified = image.getChange() != null && image.getChange().getDate() != null ? image.getChange().getDate() : new Date();
                switch (filter.getFetchBody()) {
                    case DEFAULT:
                    // DEFAULT and any unlisted size serve the full-size image.
                    default: return Tuples.of(image.getImage(), lastModified);
                    case LARGE: return Tuples.of(image.getThumbnailLarge(), lastModified);
                    case MEDIUM: return Tuples.of(image.getThumbnailMedium(), lastModified);
                    case SMALL: return Tuples.of(image.getThumbnailSmall(), lastModified);
                }
            })
            .filter(t2 -> t2.getT1().getData() != null);
    }


    private Map<ChainKey, Map<String, List<String>>> asUrlsMap(List<Image> images) {
        HashMap<ChainKey, Map<String, List<String>>> res = new HashMap<>();
        // Sorting by position, with null counted as 0, keeps each category's url list in slot
        // order.
        images.stream().sorted(Comparator.comparingInt(i -> i.getPosition() != null ? i.getPosition() : 0))
            .forEach(image -> {
            Map<String, List<String>> urls = res.computeIfAbsent(image.getRelated(), chainKey -> new HashMap<>());
            // Images without a category are listed under "main".
            List<String> categoryToUrls = urls.computeIfAbsent(image.getCategory() == null ? "main" : image.getCategory(), cat -> new ArrayList<>());
            categoryToUrls.add(asUrl(image));
        });
        return res;
    }

    private String asUrl(Image image) {
        return UriComponentsBuilder.newInstance()
            .path(imageDownloadUrlPrefix)
            .queryParam("imageId", image.getImageId())
            .build().toUriString();
    }
}
