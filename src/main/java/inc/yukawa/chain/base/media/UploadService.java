package inc.yukawa.chain.base.media;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;
import reactor.util.function.Tuple3;
import reactor.util.function.Tuples;

/**
 * Simple service to gather buffered data of an uploaded artifact.
 */
@Service
public class UploadService {
    private static final Logger LOG = LoggerFactory.getLogger(UploadService.class);

    private final Tika tika = new Tika();

    @Value("${chain.media.file.upload.timeout:PT60S}")
    private Duration uploadTimeout;


    /**
     * Copies buffered data of a FilePart to a byte[].
     *
     * @param filePart of an upload.
     * @return tuple of uploaded data as byte[] and original file name and guessed mime type.
     */
    public Mono<Tuple3<byte[], String, String>> toBody(FilePart filePart) {
        return Mono.fromCallable(() -> {
                LOG.trace("Buffering upload");
                // The pipe is written asynchronously, so it must be read on this separate blocking
                // thread; reading and writing on one thread would deadlock once the buffer fills.
                PipedInputStream input = pipe(filePart, uploadTimeout);
                byte[] data = IOUtils.toByteArray(input);
                // Tika detects the type from both the content bytes and the file name.
                String mediaType = tika.detect(data, filePart.filename());
                return Tuples.of(data, filePart.filename(), mediaType);
            })
            .timeout(uploadTimeout)
            .subscribeOn(Schedulers.boundedElastic());
    }

    public static PipedInputStream pipe(
        FilePart filePart,
        Duration timeout) {
        return pipe(filePart, new PipedOutputStream(), timeout);
    }

    /**
     * Basically allows consuming a reactive resource through streaming I/O.
     */
    public static PipedInputStream pipe(
        FilePart filePart,
        PipedOutputStream osPipe,
        Duration timeout) {
        try {
            // The 100 KiB buffer bounds memory; the writer blocks while the buffer is full until
            // the reader drains it.
            UploadPipe isPipe = new UploadPipe(osPipe, 100*1024);
            // The pipe must be connected before streaming starts, because the writer fails on an
            // unconnected pipe.
            streamFile(filePart, osPipe, isPipe, timeout);
            return isPipe;
        } catch (IOException e) {
            LOG.error("IOException while chaining file: ", e);
            throw new IllegalStateException(e);
        }
    }

    private static void streamFile(
        FilePart filePart,
        OutputStream os,
        UploadPipe input,
        Duration timeout
    ) {
        DataBufferUtils.write(
            filePart.content().doOnNext(b -> LOG.trace("Consuming buffer: {}", b.readableByteCount())),
            os
            )
            .timeout(timeout)
            // Handed to the reader before the close below, so a failed upload is not read as complete.
            .doOnError(e -> input.error = e)
            .doOnTerminate(() -> {
                LOG.trace("Closing PipedOutputStream");
                // Closing the output, including on error or timeout, signals end of stream, so the
                // reader's toByteArray returns instead of blocking forever; after an error it
                // fails instead of returning.
                IOUtils.closeQuietly(os);
            })
            .subscribeOn(Schedulers.boundedElastic())
            .subscribe(b -> {
                LOG.trace("read chunk of {} bytes", b.readableByteCount());
                // Each buffer is released after it is written, to avoid leaking pooled buffers.
                DataBufferUtils.releaseConsumer().accept(b);
            });
    }

    /**
     * A pipe whose reader fails at the end of stream when the writer has failed.
     */
    private static class UploadPipe extends PipedInputStream {
        private volatile Throwable error;

        UploadPipe(PipedOutputStream src, int pipeSize) throws IOException {
            super(src, pipeSize);
        }

        @Override
        public synchronized int read() throws IOException {
            return failed(super.read());
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            return failed(super.read(b, off, len));
        }

        private int failed(int read) throws IOException {
            if (read < 0 && error != null) {
                throw new IOException("upload failed", error);
            }
            return read;
        }
    }
}
