// Stand-in of the GUI library's single instance lock: a file lock and a message file.
package zalmeno.crypto.gui.utils.lock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Held by the first instance: it watches the message file, where each line is the argument list of
 * a later start (each argument URL-encoded, separated by spaces), and hands each list to the
 * behaviour.
 */
public class IPCFileThread extends Thread {

    private final File ipcFile;
    private final FileLock lock;
    private Consumer<List<String>> behaviour;

    private IPCFileThread(File ipcFile, FileLock lock) {
        super("IPCFileThread");
        setDaemon(true);
        this.ipcFile = ipcFile;
        this.lock = lock;
    }

    /**
     * Returns the started watcher when the lock is taken; when another instance holds it, hands the
     * arguments to that one and returns null.
     */
    public static IPCFileThread tryLock(File lockFile, File ipcFile, String[] args) {
        try {
            FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock lock = null;
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException held) {
            }
            if (lock == null) {
                channel.close();
                send(ipcFile, args);
                return null;
            }
            Files.write(ipcFile.toPath(), new byte[0]);
            IPCFileThread thread = new IPCFileThread(ipcFile, lock);
            thread.start();
            return thread;
        } catch (IOException ex) {
            throw new IllegalStateException("single instance lock failed: " + ex.getMessage(), ex);
        }
    }

    private static void send(File ipcFile, String[] args) throws IOException {
        List<String> encoded = new ArrayList<>();
        for (String arg : args) {
            encoded.add(URLEncoder.encode(arg, StandardCharsets.UTF_8));
        }
        try (FileChannel channel = FileChannel.open(ipcFile.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.APPEND); FileLock writeLock = channel.lock()) {
            channel.write(StandardCharsets.UTF_8.encode(String.join(" ", encoded) + "\n"));
        }
    }

    /**
     * The argument lists that came before it is set wait for it.
     */
    public synchronized void setBehaviour(Consumer<List<String>> behaviour) {
        this.behaviour = behaviour;
        notifyAll();
    }

    private synchronized Consumer<List<String>> awaitBehaviour() throws InterruptedException {
        while (behaviour == null) {
            wait();
        }
        return behaviour;
    }

    @Override
    public void run() {
        long offset = 0;
        try {
            while (lock.isValid()) {
                Thread.sleep(200);
                byte[] message;
                try (RandomAccessFile in = new RandomAccessFile(ipcFile, "r")) {
                    int end = (int) in.length();
                    message = new byte[Math.max(0, end - (int) offset)];
                    in.seek(offset);
                    in.readFully(message);
                }
                String text = new String(message, StandardCharsets.UTF_8);
                int last = text.lastIndexOf('\n');
                if (last < 0) {
                    continue;
                }
                offset += text.substring(0, last + 1).getBytes(StandardCharsets.UTF_8).length;
                for (String line : text.substring(0, last).split("\n")) {
                    List<String> args = new ArrayList<>();
                    for (String arg : line.isEmpty() ? new String[0] : line.split(" ")) {
                        args.add(URLDecoder.decode(arg, StandardCharsets.UTF_8));
                    }
                    awaitBehaviour().accept(args);
                }
            }
        } catch (InterruptedException | IOException ex) {
            // the watcher ends with the process
        }
    }
}
