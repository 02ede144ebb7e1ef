/*
 * Turns one uploaded image into four resized byte arrays: default, large, medium and small. The
 * upload is first written to a temporary file, then scaled four times on a blocking-friendly
 * scheduler. The file is removed however the pipeline ends.
 */
package inc.yukawa.chain.base.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;
import reactor.util.function.Tuple4;
import reactor.util.function.Tuples;

/**
 * Generates thumbnails for uploaded images.
 */
@Service
public class ThumbnailService {
    private static final Logger LOG = LoggerFactory.getLogger(ThumbnailService.class);

    @Value("${chain.media.thumbnail.default.width:1920}")
    private int defaultWidth;
    @Value("${chain.media.thumbnail.default.height:1080}")
    private int defaultHeight;

    @Value("${chain.media.thumbnail.large.width:1280}")
    private int largeWidth;
    @Value("${chain.media.thumbnail.large.height:960}")
    private int largeHeight;

    @Value("${chain.media.thumbnail.medium.width:640}")
    private int mediumWidth;
    @Value("${chain.media.thumbnail.medium.height:480}")
    private int mediumHeight;

    @Value("${chain.media.thumbnail.small.width:320}")
    private int smallWidth;
    @Value("${chain.media.thumbnail.small.height:240}")
    private int smallHeight;

    /**
     * Without the property, quality stays null and doThumbnail leaves Thumbnailator's own quality
     * setting in place.
     */
    @Value("${chain.media.thumbnail.default.outputQuality:#{null}}")
    private Float outputQuality;

    @Value("${chain.media.thumbnail.default.outputFormat:jpg}")
    private String outputFormat;


    /**
     * Covers the whole pipeline, both the file transfer and all four resizes.
     */
    @Value("${chain.media.thumbnail.upload.timeout:PT30S}")
    private Duration uploadTimeout;


    public Mono<Tuple4<byte[], byte[], byte[], byte[]>> toThumbnails(FilePart filePart) {
        return newTmpFile().flatMap(tmpFile -> {
                return filePart.transferTo(tmpFile).then(
                    Mono.fromCallable(() -> {
                        LOG.trace("Generating thumbnails from {}", tmpFile);
                        File f = tmpFile.toFile();
                        // A fallback in case the doFinally delete below does not run or fails.
                        f.deleteOnExit();
                        try {
                            // The tuple order (default, large, medium, small) is the order
                            // ImageService reads T1 to T4 into its four image bodies.
                            byte[] def = doThumbnail(f, defaultWidth, defaultHeight, outputFormat, outputQuality);
                            byte[] large = doThumbnail(f, largeWidth, largeHeight, outputFormat, outputQuality);
                            byte[] medium = doThumbnail(f, mediumWidth, mediumHeight, outputFormat, outputQuality);
                            byte[] small = doThumbnail(f, smallWidth, smallHeight, outputFormat, outputQuality);
                            return Tuples.of(def, large, medium, small);
                        } catch (IOException e) {
                            LOG.error("Failed to generate thumbnail", e);
                            // Wraps the checked exception so the Mono fails with an unchecked
                            // error.
                            throw new IllegalStateException(e);
                        }
                    })
                ).doFinally(s -> {
                    try {
                        Files.deleteIfExists(tmpFile);
                    } catch (IOException e) {
                        LOG.warn("Consuming IOException while deleting tmp file: ", e);
                    }
                });
            }
        )
            .subscribeOn(Schedulers.boundedElastic())
            .timeout(uploadTimeout)
            .doOnNext(t -> LOG.debug("Generated thumbnails of bytes: [{}, {},{},{}]", t.getT1().length, t.getT2().length, t.getT3().length, t.getT4().length));
    }

    /**
     * The temp file is created only when the Mono is subscribed, not when this method is called.
     */
    public Mono<Path> newTmpFile() {
        return Mono.fromCallable(() -> Files.createTempFile("thumbgen-", ".tmp"));
    }

    private byte[] doThumbnail(File in, int width, int height, String outputFormat, Float outputQuality) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // Thumbnailator's size fits the image within the bounds and keeps its aspect ratio. For
        // example, 4000x3000 within 1920x1080 scales by min(0.48, 0.36) to 1440x1080.
        Thumbnails.Builder<File> builder = Thumbnails.of(in).size(width, height);
        if (outputFormat != null) builder.outputFormat(outputFormat);
        if (outputQuality != null) builder.outputQuality(outputQuality);
        builder.toOutputStream(result);
        return result.toByteArray();
    }
}
