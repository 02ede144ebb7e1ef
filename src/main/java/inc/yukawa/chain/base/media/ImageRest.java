/*
 * Exposes Image records over HTTP. Upload endpoints hand a multipart file, together with an
 * optional Image description, a related key or a category, to ImageService. A urls endpoint
 * returns the service's URL map for a related key. Download endpoints stream image bytes with
 * caching headers. Each GET form only packs its parameters into a ChainKey or ImageFilter and
 * calls the matching POST form. Downloads answer 304 when the client's copy is current, 404 when
 * nothing matches, and otherwise send the bytes with a detected content type.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;
import inc.yukawa.chain.base.core.domain.media.ImageSize;
import inc.yukawa.chain.base.rest.ctrl.RepoAspectRest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Controller for operations on images.
 */
@Tag(name = "Image")
@RestController
@RequestMapping(path = "/image", produces = { "application/json", "text/xml" })
@Validated
public class ImageRest extends RepoAspectRest<Integer, Image, ImageFilter> {

	// The default P30D is an ISO-8601 duration of 30 days, and the initializer holds the same
	// value. The setting drives the max-age of download responses.
	@Value("${chain.media.thumbnail.cache.maxAge:P30D}")
	protected Duration cacheMaxAge = Duration.of(30, ChronoUnit.DAYS);

	private static final Logger LOG = LoggerFactory.getLogger(ImageRest.class);

	// A shared Tika instance that infers the content type of each served image from its bytes.
	private final Tika tika = new Tika();

	public ImageRest(ImageService aspect) {
		super(aspect);
	}

	@GetMapping("/urls")
	@Operation(summary = "urls")
	public Mono<Map<String, List<String>>> urls(
			@RequestParam("relatedModule") String module,
			@RequestParam("relatedEntity") String entity, 
			@RequestParam("relatedId") String id) {
		// All three parameters are required here, so the GET form cannot send a partial key.
		return urls(new ChainKey(module, entity, id));
	}

	@PostMapping("/urls")
	@Operation(summary = "urls")
	public Mono<Map<String, List<String>>> urls(@RequestBody ChainKey chainKey) {
		LOG.info("[{}] urls: {}", this.getClass().getSimpleName(), chainKey);
		return ((ImageService) aspect).getUrls(chainKey);
	}

	@PostMapping(value = "/upload", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "upload", description = "Upload a new image and associated metadata")
	public Mono<Image> upload(@RequestPart(value = "image", required = false) Image image,
			@RequestPart("file") Mono<FilePart> file) {
		LOG.info("[{}] upload for: {}", this.getClass().getSimpleName(), image);
		// The image part is optional; without it, an empty Image goes to saveImage.
		if (image == null) {
			image = new Image();
		}
		return ((ImageService) aspect).saveImage(image, file);
	}

	@PostMapping(value = "/uploadMainImage", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "uploadMainImage", description = "Upload a new image for 'related' object into 'main' category, removing all previous ones. "
			+ "The `related` property is mandatory")
	public Mono<Image> uploadMainImage(@RequestPart("image") Image image,
			@RequestPart("file") Mono<FilePart> file) {
		LOG.info("[{}] uploadMainImage for: {}", this.getClass().getSimpleName(), image);
		// Only the related key of the required image part is forwarded, so a null related key
		// reaches saveMainImage as it is.
		return ((ImageService) aspect).saveMainImage(image.getRelated(), file);
	}

	@PostMapping(value = "/uploadMainImageByRelated", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "uploadMainImageByRelated", description = "Upload a new image for 'related' object into 'main' category, removing all previous ones")
	public Mono<Image> uploadMainImageByRelated(
			@RequestParam("relatedEntity") String relatedEntity,
			@RequestParam("relatedModule") String relatedModule,
			@RequestParam("relatedId") String relatedId,
			@RequestPart("file") Mono<FilePart> file) {
		// Works like uploadMainImage, but the related key comes from three required request
		// parameters.
		ChainKey related =  new ChainKey(relatedModule, relatedEntity, relatedId);
		LOG.info("[{}] uploadMainImageByRelated for: {}", this.getClass().getSimpleName(), related);
		return ((ImageService) aspect).saveMainImage(related, file);
	}

	@PostMapping(value = "/appendImage", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "appendImage", description = "Appends a new image for 'related' object into given category to the end of the list of existing "
			+ "images in same category. The `related` property is mandatory")
	public Mono<Image> appendImage(@RequestPart("image") Image image,
			@RequestPart("file") Mono<FilePart> file) {
		LOG.info("[{}] appendImage for: {}", this.getClass().getSimpleName(), image);
		// The related key and the category from the image part decide where the new image is
		// appended.
		return ((ImageService) aspect).appendImage(image.getRelated(), image.getCategory(), file);
	}

	@PostMapping(value = "/download", produces = MediaType.ALL_VALUE)
	@Operation(summary = "download")
	public Mono<ResponseEntity<Resource>> download(@RequestBody ImageFilter filter,
			ServerWebExchange exchange) {
		LOG.info("[{}] download for: {}", this.getClass().getSimpleName(), filter);
		return ((ImageService) aspect).download(filter)
				.<ResponseEntity<Resource>>map(tuple2 -> {
					// The second tuple element is the modification time. checkNotModified compares
					// it with the request's conditional headers, and when the client copy is
					// current the response is 304 with no body.
					if (exchange.checkNotModified(tuple2.getT2().toInstant())) {
						return ResponseEntity.<Resource>status(HttpStatus.NOT_MODIFIED).build();
					}
					// Detection runs on the bytes alone and comes after the 304 check, so
					// unchanged images skip it.
					MediaType mediaType = MediaType.parseMediaType(tika.detect(tuple2.getT1().getData()));
					return ResponseEntity.<Resource>ok()
							.contentType(mediaType)
							.cacheControl(CacheControl.maxAge(cacheMaxAge.getSeconds(), TimeUnit.SECONDS).cachePublic())
							.body(new ByteArrayResource(tuple2.getT1().getData()));
				})
				.switchIfEmpty(Mono.just(ResponseEntity.<Resource>status(HttpStatus.NOT_FOUND).build()));
	}

	@GetMapping(value = "/download", produces = MediaType.ALL_VALUE)
	@Operation(summary = "download")
	public Mono<ResponseEntity<Resource>> download(
			@RequestParam(value = "imageId", required = false) Integer imageId,
			@RequestParam(value = "size", required = false) ImageSize fetchBody, 
			@RequestParam(value = "relatedModule", required = false) String relatedModule,
			@RequestParam(value = "relatedEntity", required = false) String relatedEntity,
			@RequestParam(value = "relatedId", required = false) String relatedId,
			@RequestParam(value = "category", required = false) String category,
			@RequestParam(value = "position", required = false) Integer position,
			ServerWebExchange exchange) {
		ImageFilter f = new ImageFilter();
		f.setImageId(imageId);
		// The size parameter becomes fetchBody; when it is absent, the filter carries null.
		f.setFetchBody(fetchBody);
		// The related key is built only when at least one of its three parts is supplied.
		if ((relatedModule != null) || (relatedEntity != null) || (relatedId != null)) {
			f.setRelated(new ChainKey(relatedModule, relatedEntity, relatedId));
		}
		f.setCategory(category);
		f.setPosition(position);
		return download(f, exchange);
	}

}
