/*
 * Exercises the image REST endpoints over a real HTTP port through WebTestClient: multipart
 * uploads, downloads by size, main-image replacement, appending, caching headers and the
 * per-category URL listing. Each test method runs on a fresh instance under JUnit's default
 * lifecycle, so each gets its own random related key and one test's images never show up in
 * another's listing. The helpers encode a small picture in memory, post it with optional JSON
 * metadata, and fail the test unless the server answers 200 with an Image body.
 */
package inc.yukawa.chain.base.media;

import static org.assertj.core.api.Assertions.assertThat;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.media.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class ImageRestTest {

	@Autowired
	private WebTestClient client;

	/**
	 * A random id per test instance keeps every related key, and so every listing, separate from
	 * the other tests.
	 */
	private final ChainKey related = new ChainKey("test", "item", UUID.randomUUID().toString());

	/**
	 * The same key as query parameters, for the endpoints that read the related key from the URL.
	 */
	private final String relatedQuery = "relatedModule=test&relatedEntity=item&relatedId=" + related.getId();

	/**
	 * Encodes an all-black image of the given size in the given ImageIO format name. IOException
	 * is wrapped so that ImageServiceTest can also call this from plain expressions.
	 */
	static byte[] picture(String format, int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Always sends a "file" part and sends an "image" JSON part only when metadata is given. Any
	 * status other than 200 fails the test, and the deserialized Image is returned.
	 */
	private Image upload(String uri, Object metadata, byte[] picture) {
		MultipartBodyBuilder parts = new MultipartBodyBuilder();
		parts.part("file", picture).filename("picture");
		if (metadata != null) {
			parts.part("image", metadata).contentType(MediaType.APPLICATION_JSON);
		}
		return client.post().uri(uri).contentType(MediaType.MULTIPART_FORM_DATA).bodyValue(parts.build())
				.exchange().expectStatus().isOk().expectBody(Image.class).returnResult().getResponseBody();
	}

	/**
	 * Shortcut for a 40x30 PNG tied to this test's related key with the given category and
	 * position.
	 */
	private Image upload(String category, int position) {
		return upload("/image/upload", Map.of("related", related, "category", category, "position", position),
				picture("png", 40, 30));
	}

	private Map<String, List<String>> urls() {
		return client.get().uri("/image/urls?" + relatedQuery).exchange().expectStatus().isOk()
				.expectBody(new ParameterizedTypeReference<Map<String, List<String>>>() {}).returnResult().getResponseBody();
	}

	/**
	 * The download URL format that the listings are compared against.
	 */
	private static String url(Image image) {
		return "/image/download?imageId=" + image.getImageId();
	}

	@Test
	void uploadStoresFourSizes() throws IOException {
		// A 2400x1800 JPEG with no metadata part.
		Image image = upload("/image/upload", null, picture("jpg", 2400, 1800));
		assertThat(image.getImageId()).isNotNull();
		assertThat(image.getCreated().getDate()).isNotNull();
		assertThat(image.getChange().getDate()).isNotNull();
		// Every expected size keeps the 4:3 ratio of the upload. DEFAULT is expected at 1440x1080,
		// not at the uploaded 2400x1800. Each size is downloaded as JPEG and decoded to check its
		// width and height.
		Map<String, String> sizes = Map.of("DEFAULT", "1440x1080", "LARGE", "1280x960", "MEDIUM", "640x480", "SMALL", "320x240");
		for (Map.Entry<String, String> size : sizes.entrySet()) {
			byte[] bytes = client.get().uri(url(image) + "&size=" + size.getKey()).exchange().expectStatus().isOk()
					.expectHeader().contentType(MediaType.IMAGE_JPEG)
					.expectBody(byte[].class).returnResult().getResponseBody();
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes));
			assertThat(read.getWidth() + "x" + read.getHeight()).isEqualTo(size.getValue());
		}
	}

	@Test
	void mainImageUploadsReplaceTheSlot() {
		Image first = upload("/image/uploadMainImage", Map.of("related", related), picture("png", 40, 30));
		assertThat(first.getCategory()).isEqualTo("main");
		assertThat(first.getPosition()).isZero();
		// The second upload uses the query-string variant and a JPEG. The listing must then hold
		// only the second image under "main", so the first one no longer counts.
		Image second = upload("/image/uploadMainImageByRelated?" + relatedQuery, null, picture("jpg", 40, 30));
		assertThat(urls()).isEqualTo(Map.of("main", List.of(url(second))));
	}

	@Test
	void appendImageTakesTheNextPosition() {
		// Gallery holds position 5 and another category holds 9. The appended gallery image gets 6
		// (5 + 1), not 10, so the next position counts only within the same category.
		upload("gallery", 5);
		upload("other", 9);
		Image appended = upload("/image/appendImage", Map.of("related", related, "category", "gallery"), picture("png", 40, 30));
		assertThat(appended.getPosition()).isEqualTo(6);
	}

	@Test
	void downloadCachesAndAnswersNotModifiedAndNotFound() {
		Image image = upload("gallery", 1);
		// The POST variant names the size in fetchBody and must come back as JPEG, cacheable
		// publicly for 30 days.
		client.post().uri("/image/download").bodyValue(Map.of("imageId", image.getImageId(), "fetchBody", "SMALL"))
				.exchange().expectStatus().isOk()
				.expectHeader().contentType(MediaType.IMAGE_JPEG)
				.expectHeader().cacheControl(CacheControl.maxAge(Duration.ofDays(30)).cachePublic());
		String lastModified = client.get().uri(url(image)).exchange().expectStatus().isOk()
				.returnResult(byte[].class).getResponseHeaders().getFirst(HttpHeaders.LAST_MODIFIED);
		assertThat(lastModified).isNotNull();
		// Sending the Last-Modified value back as If-Modified-Since must give 304 without a body.
		client.get().uri(url(image)).header(HttpHeaders.IF_MODIFIED_SINCE, lastModified)
				.exchange().expectStatus().isNotModified();
		// An image id that no upload in the test has must give 404.
		client.get().uri("/image/download?imageId=" + Integer.MAX_VALUE).exchange().expectStatus().isNotFound();
	}

	@Test
	void urlsByCategoryInPositionOrder() {
		// The images are uploaded out of order (3, then 1) to show that the listing sorts by
		// position, not by upload order.
		Image third = upload("gallery", 3);
		Image first = upload("gallery", 1);
		// Metadata with no category; the listing expects this image under "main".
		Image uncategorized = upload("/image/upload", Map.of("related", related), picture("png", 40, 30));
		assertThat(urls()).isEqualTo(Map.of("gallery", List.of(url(first), url(third)), "main", List.of(url(uncategorized))));
		// A key with no images lists as an empty JSON object.
		client.post().uri("/image/urls").bodyValue(new ChainKey("test", "item", "no images")).exchange()
				.expectStatus().isOk().expectBody().json("{}");
		// A blank entity name must give a server error rather than an empty listing.
		client.post().uri("/image/urls").bodyValue(new ChainKey("test", " ", "1")).exchange()
				.expectStatus().is5xxServerError();
	}

}
