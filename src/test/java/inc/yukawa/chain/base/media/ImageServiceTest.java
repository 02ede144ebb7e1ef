/*
 * Drives ImageService directly, the way other modules call it, using an in-memory FilePart fake
 * instead of HTTP. It also checks that ImageUrlsSupport fills entities' URL maps. Each Product has
 * a random id under module "shop" and entity "product", so every test works on its own related
 * keys. Results are blocked on, and slot contents are read back through find with a
 * related-and-category filter.
 */
package inc.yukawa.chain.base.media;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.entity.Imaged;
import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.media.Image;
import inc.yukawa.chain.base.core.domain.media.ImageFilter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.codec.multipart.FilePart;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * The calls that other modules make on ImageService and ImageUrlsSupport.
 */
@SpringBootTest
class ImageServiceTest {

	/** An entity of a calling module. */
	static class Product implements Imaged, Keyed<String> {

		/**
		 * Random per instance; used as the relatedId of the product's images.
		 */
		final String id = UUID.randomUUID().toString();

		/**
		 * Stays null until ImageUrlsSupport sets it, which lets a test tell "never set" apart from
		 * an empty map.
		 */
		Map<String, List<String>> imageUrls;

		@Override
		public String key() {
			return id;
		}

		@Override
		public void setImageUrls(Map<String, List<String>> imageUrls) {
			this.imageUrls = imageUrls;
		}

	}

	@Autowired
	private ImageService imageService;

	private static Mono<FilePart> file() {
		return file(ImageRestTest.picture("png", 40, 30));
	}

	/**
	 * The fake serves the same bytes both through transferTo, which writes them to the given path,
	 * and through content.
	 */
	private static Mono<FilePart> file(byte[] bytes) {
		return Mono.just(new FilePart() {
			public String filename() {
				return "picture.png";
			}

			public Mono<Void> transferTo(Path dest) {
				return Mono.fromCallable(() -> Files.write(dest, bytes)).then();
			}

			public String name() {
				return "file";
			}

			public HttpHeaders headers() {
				return new HttpHeaders();
			}

			public Flux<DataBuffer> content() {
				return Flux.just(DefaultDataBufferFactory.sharedInstance.wrap(bytes));
			}
		});
	}

	private static ChainKey related(Product product) {
		return new ChainKey("shop", "product", product.id);
	}

	/**
	 * All images of one related key and category, collected into a list by blocking.
	 */
	private List<Image> slot(ChainKey related, String category) {
		ImageFilter filter = new ImageFilter();
		filter.setRelated(related);
		filter.setCategory(category);
		return imageService.find(filter).collectList().block();
	}

	@Test
	void imageUrlsSupportEnhancesEntitiesWithImages() {
		Product withImage = new Product();
		Product withoutImage = new Product();
		Image main = imageService.saveMainImage(related(withImage), file()).block();
		// Built with the same module and entity names that related() uses, so it finds images by
		// each product's key.
		ImageUrlsSupport<Product> support = new ImageUrlsSupport<>("shop", "product", imageService);

		// Entities come back in input order. Only the one with an image gets URLs, and the other
		// keeps a null map rather than an empty one.
		assertThat(support.enhance(List.of(withImage, withoutImage)).block()).containsExactly(withImage, withoutImage);
		assertThat(withImage.imageUrls).isEqualTo(Map.of("main", List.of("/image/download?imageId=" + main.getImageId())));
		assertThat(withoutImage.imageUrls).isNull();

		Product single = new Product();
		imageService.saveMainImage(related(single), file()).block();
		// The single-entity overload returns the same instance it was given.
		assertThat(support.enhance(single).block()).isSameAs(single);
		assertThat(single.imageUrls).containsOnlyKeys("main");

		assertThat(support.enhance(List.of()).block()).isEmpty();
	}

	@Test
	void appendAdditionalImageTakesTheNextPosition() {
		ChainKey related = related(new Product());
		// In a fresh key the first appended image gets position 1 and the next gets 2, both in
		// category "additional".
		assertThat(imageService.appendAdditionalImage(related, file()).block().getPosition()).isEqualTo(1);
		Image second = imageService.appendAdditionalImage(related, file()).block();
		assertThat(second.getCategory()).isEqualTo("additional");
		assertThat(second.getPosition()).isEqualTo(2);
	}

	@Test
	void replaceImageReplacesAndAnEmptyFileEmptiesTheSlot() {
		ChainKey related = related(new Product());
		imageService.replaceImage(related, "cover", 2, file()).block();
		Image replacement = imageService.replaceImage(related, "cover", 2, file()).block();
		// After two saves to cover position 2, only the replacement is left in the slot.
		assertThat(slot(related, "cover")).extracting(Image::getImageId).containsExactly(replacement.getImageId());

		// an upload that thumbnail generation rejects fails and keeps the old image
		assertThatThrownBy(() -> imageService.replaceImage(related, "cover", 2, file("no image".getBytes())).block()).isNotNull();
		assertThat(slot(related, "cover")).extracting(Image::getImageId).containsExactly(replacement.getImageId());

		// an upload that ends without a file, some time after the call
		Mono<FilePart> noFile = Mono.delay(Duration.ofMillis(500)).then(Mono.empty());
		// An upload that completes empty yields an empty result and clears the slot.
		assertThat(imageService.replaceImage(related, "cover", 2, noFile).block()).isNull();
		assertThat(slot(related, "cover")).isEmpty();
	}

}
