/*
 * Integration tests that start the application on a random port and drive the file endpoints
 * through WebTestClient, and call FileService directly for a failing upload and for filtering.
 * JUnit makes a new instance per test, so each test draws its own random relatedId and uses it as
 * related id or category; records from other tests or earlier runs then do not change the counts
 * it checks. post sends a multipart request with the fixed bytes as the body part and optional
 * JSON metadata as the file part; upload and uploadFile expect 200 and read the stored File back.
 */
package inc.yukawa.chain.base.media;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileFilter;
import inc.yukawa.chain.base.core.filter.Pager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class FileRestTest {

	/**
	 * Fixed content, so size and download assertions compare against its length and bytes.
	 */
	private static final byte[] HELLO = "hello, file".getBytes(StandardCharsets.UTF_8);

	@Autowired
	private WebTestClient client;

	@Autowired
	private FileService fileService;

	private final String relatedId = UUID.randomUUID().toString();

	private WebTestClient.ResponseSpec post(String uri, Object metadata) {
		MultipartBodyBuilder parts = new MultipartBodyBuilder();
		// The first test checks that this filename becomes info.name and that the mime comes out
		// as text/plain.
		parts.part("body", HELLO).filename("hello.txt");
		if (metadata != null) {
			// Sent as JSON so the server can read it as the record's metadata; left out when null.
			parts.part("file", metadata).contentType(MediaType.APPLICATION_JSON);
		}
		return client.post().uri(uri).contentType(MediaType.MULTIPART_FORM_DATA).bodyValue(parts.build()).exchange();
	}

	private File upload(String uri, Object metadata) {
		return post(uri, metadata).expectStatus().isOk().expectBody(File.class).returnResult().getResponseBody();
	}

	private File uploadFile(String name, String desc) {
		// Every upload of one test shares relatedId, so the download tests can find them by the
		// same related key.
		return upload("/file/uploadFile?fileName=" + name + "&description=" + desc + "&category=doc"
				+ "&relatedModule=test&relatedEntity=file&relatedId=" + relatedId, null);
	}

	@Test
	void uploadStoresBytesNameMimeAndStamps() {
		// With no metadata part, the name and mime come from the body part; body is absent because
		// File keeps it out of JSON.
		post("/file/upload", null).expectStatus().isOk().expectBody()
				.jsonPath("$.fileId").isNumber()
				.jsonPath("$.size").isEqualTo(HELLO.length)
				.jsonPath("$.info.name").isEqualTo("hello.txt")
				.jsonPath("$.mime").isEqualTo("text/plain")
				.jsonPath("$.created.date").exists()
				.jsonPath("$.change.date").exists()
				.jsonPath("$.body").doesNotExist();
	}

	@Test
	void uploadKeepsGivenMetadata() {
		// Given metadata wins over the part's filename and the detected type.
		File file = upload("/file/upload", Map.of("info", Map.of("name", "given.bin"), "mime", "application/x-given"));
		assertThat(file.getInfo().getName()).isEqualTo("given.bin");
		assertThat(file.getMime()).isEqualTo("application/x-given");
	}

	@Test
	void uploadFileTakesQueryFields() {
		File file = uploadFile("notes.txt", "first");
		assertThat(file.getRelated()).isEqualTo(new ChainKey("test", "file", relatedId));
		assertThat(file.getCategory()).isEqualTo("doc");
		assertThat(file.getInfo().getName()).isEqualTo("notes.txt");
		assertThat(file.getInfo().getDesc()).isEqualTo("first");
	}

	@Test
	void anUploadBrokenPartwayFailsAndStoresNothing() {
		// A mocked part whose content emits one buffer and then fails after 500 ms, so the failure
		// comes after some bytes were read.
		FilePart part = mock(FilePart.class);
		when(part.filename()).thenReturn("broken.txt");
		when(part.content()).thenReturn(Flux.concat(Flux.just(DefaultDataBufferFactory.sharedInstance.wrap(HELLO)),
				Flux.<DataBuffer>error(new IOException("connection reset")).delaySubscription(Duration.ofMillis(500))));
		File file = new File();
		// category carries this test's unique relatedId, so the later find sees only what this
		// test stored.
		file.setCategory(relatedId);
		assertThatThrownBy(() -> fileService.saveFile(file, Mono.just(part)).block()).hasRootCauseMessage("connection reset");

		FileFilter filter = new FileFilter();
		filter.setCategory(relatedId);
		// An empty result shows the failed save left no record behind.
		assertThat(fileService.find(filter).collectList().block()).isEmpty();
	}

	@Test
	void postDownloadAnswersBytesWithHeaders() {
		// A non-ASCII name checks the filename* form of Content-Disposition, with the UTF-8 bytes
		// percent-encoded.
		File file = uploadFile("grüße.txt", "d");
		client.post().uri("/file/download").bodyValue(Map.of("fileId", file.getFileId()))
				.exchange().expectStatus().isOk()
				.expectHeader().contentType("text/plain")
				.expectHeader().valueEquals("X-Content-Type-Options", "nosniff")
				.expectHeader().value(HttpHeaders.CONTENT_DISPOSITION, v -> assertThat(v).startsWith("attachment").contains("UTF-8''gr%C3%BC%C3%9Fe.txt"))
				.expectBody(byte[].class).isEqualTo(HELLO);
	}

	@Test
	void getDownloadFindsByRelatedKey() {
		uploadFile("a.txt", "d");
		client.get().uri("/file/download?relatedModule=test&relatedEntity=file&relatedId=" + relatedId)
				.exchange().expectStatus().isOk().expectBody(byte[].class).isEqualTo(HELLO);
	}

	@Test
	void downloadBranches() {
		File file = uploadFile("a.txt", "d");
		// fetchBody false answers 204 without bytes.
		client.post().uri("/file/download").bodyValue(Map.of("fileId", file.getFileId(), "fetchBody", false))
				.exchange().expectStatus().isNoContent();
		// Integer.MAX_VALUE serves as an id no upload here reaches, giving 404.
		client.get().uri("/file/download?fileId=" + Integer.MAX_VALUE).exchange().expectStatus().isNotFound();
		// A second file under the same related key makes the GET match two records; the test
		// expects a 500 whose JSON status is 500.
		uploadFile("b.txt", "d");
		client.get().uri("/file/download?relatedModule=test&relatedEntity=file&relatedId=" + relatedId)
				.exchange().expectStatus().is5xxServerError().expectBody().jsonPath("$.status").isEqualTo(500);
	}

	@Test
	void readDaoAppliesEachFilterField() {
		File first = uploadFile("a.txt", "the first one");
		uploadFile("b.txt", "the second one");

		FileFilter filter = new FileFilter();
		// A related key with a null id together with relatedIds; both files of this test match.
		filter.setRelated(new ChainKey("test", "file", null));
		filter.setRelatedIds(Set.of(relatedId));
		assertThat(fileService.find(filter).collectList().block()).hasSize(2);

		filter.setInfo(new InfoFilter());
		// Wildcards on both sides; only the first file's description contains first.
		filter.getInfo().setDesc("%first%");
		assertThat(fileService.find(filter).map(File::getFileId).collectList().block()).containsExactly(first.getFileId());

		filter.setInfo(null);
		filter.setCreated(new ChangeFilter());
		filter.getCreated().setDate(new ChangeFilter.DateRange());
		// from one minute ahead excludes every file just created.
		filter.getCreated().getDate().setFrom(new Date(System.currentTimeMillis() + 60_000));
		assertThat(fileService.find(filter).collectList().block()).isEmpty();

		filter.setCreated(null);
		filter.setChange(new ChangeFilter());
		filter.getChange().setDate(new ChangeFilter.DateRange());
		// to now keeps both files, and Pager(1) caps the list at one.
		filter.getChange().getDate().setTo(new Date());
		filter.setPager(new Pager(1));
		assertThat(fileService.find(filter).collectList().block()).hasSize(1);

		filter.setPager(null);
		// Only relatedIds changes here, so the empty result shows that it is applied.
		filter.setRelatedIds(Set.of("no such id"));
		assertThat(fileService.find(filter).collectList().block()).isEmpty();
	}

}
