// The gateway stand-in used by the tests and by the README's start. It is NOT the real gateway
// (that one commands door devices and sends SMS). It speaks the wire protocol as the app's
// service classes write and read it, and answers from its data file and from each request.
package com.melmenia.smartsecurity.gateway;

import com.melmenia.smartsecurity.service.DataSecurity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class GatewayStandIn {

    static final int[] PORTS = {10000, 10002, 10010, 20000};
    private static final Charset TEXT = Charset.defaultCharset();
    private static final int HEADER = 60;
    private static final int RECORDS_PER_PACKET = 8;

    private static final class Officer {
        final String name; final int ownerType; final String address; final String badge;
        Officer(String name, int ownerType, String address, String badge) {
            this.name = name; this.ownerType = ownerType; this.address = address; this.badge = badge;
        }
    }

    private static final Officer NOBODY = new Officer("", 0, "", ""); // answers for an unknown phone

    private static final class Cell {
        final int id; final String name; final int ownerType; final String validUntil;
        Cell(int id, String name, int ownerType, String validUntil) {
            this.id = id; this.name = name; this.ownerType = ownerType; this.validUntil = validUntil;
        }
    }

    private static final class Door {
        final String deviceId; final int cellId; final String name; final int imageType;
        final boolean online; final boolean camera;
        Door(String deviceId, int cellId, String name, int imageType, boolean online, boolean camera) {
            this.deviceId = deviceId; this.cellId = cellId; this.name = name; this.imageType = imageType;
            this.online = online; this.camera = camera;
        }
    }

    private static final class Record {
        final String deviceId; final long phone; final long time;
        Record(String deviceId, long phone, long time) {
            this.deviceId = deviceId; this.phone = phone; this.time = time;
        }
    }

    private final Map<Long, Officer> officers = new HashMap<>();
    private final Map<Integer, Cell> cells = new LinkedHashMap<>();
    private final Map<Long, List<Integer>> access = new HashMap<>();   // phone -> cell ids, file order
    private final Map<String, Door> doors = new LinkedHashMap<>();     // file order
    private final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<Long, Integer> codes = new ConcurrentHashMap<>(); // phone -> code from 0x5106
    private final Random random = new Random();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final List<Thread> acceptThreads = new ArrayList<>();
    private final Set<Thread> connectionThreads = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private GatewayStandIn() {
    }

    // ---------------------------------------------------------------- life cycle

    public static GatewayStandIn start(Path dataFile) throws IOException {
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.load(dataFile);
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        try {
            for (int port : PORTS) {
                ServerSocket server = new ServerSocket();
                gateway.servers.add(server);
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(loopback, port));
            }
        } catch (IOException e) {
            gateway.stop();
            throw e;
        }
        for (ServerSocket server : gateway.servers) {
            daemon(() -> gateway.acceptLoop(server), "gateway-accept-" + server.getLocalPort(), gateway.acceptThreads);
        }
        return gateway;
    }

    /** Closes the listeners and every open connection, and waits until their threads are gone. */
    public void stop() {
        stopped = true;
        servers.forEach(GatewayStandIn::closeQuietly);
        joinAll(acceptThreads); // the port is released only once the blocked accept() has returned
        clients.forEach(GatewayStandIn::closeQuietly);
        joinAll(connectionThreads);
    }

    /** The connections that a client opened and has not closed yet. */
    public int openConnections() {
        return clients.size();
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]));
        System.out.println("Gateway stand-in listening on 127.0.0.1 ports 10000 10002 10010 20000");
        Thread.currentThread().join(); // blocks forever; the listeners are daemon threads
    }

    private static void daemon(Runnable task, String name, Collection<Thread> into) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        into.add(thread); // before start, so a finished thread can always remove itself
        thread.start();
    }

    private static void joinAll(Iterable<Thread> threads) {
        for (Thread thread : threads) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
            // already closed
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                daemon(() -> serve(client), "gateway-conn-" + server.getLocalPort(), connectionThreads);
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    // ---------------------------------------------------------------- data file

    private void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            try {
                switch (f[0] + "/" + f.length) {
                    case "officer/6":
                        officers.put(Long.parseLong(f[1]), new Officer(f[2], Integer.parseInt(f[3]), f[4], f[5]));
                        break;
                    case "cell/5":
                        cells.put(Integer.parseInt(f[1]), new Cell(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4]));
                        break;
                    case "access/3":
                        List<Integer> ids = access.computeIfAbsent(Long.parseLong(f[1]), k -> new ArrayList<>());
                        if (!ids.contains(Integer.parseInt(f[2]))) {
                            ids.add(Integer.parseInt(f[2]));
                        }
                        break;
                    case "door/7":
                        doors.put(f[1], new Door(f[1], Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4]),
                                choice(f[5], "online", "offline"), choice(f[6], "camera", "none")));
                        break;
                    case "record/4":
                        records.add(new Record(f[1], Long.parseLong(f[2]), Long.parseLong(f[3])));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown record kind or wrong field count");
                }
            } catch (IllegalArgumentException e) {
                throw new IOException(file + ":" + (n + 1) + ": " + e.getMessage() + ": " + line, e);
            }
        }
        for (Door door : doors.values()) {
            if (!cells.containsKey(door.cellId)) {
                throw new IOException(file + ": door " + door.deviceId + " names unknown cell " + door.cellId);
            }
        }
        for (List<Integer> ids : access.values()) {
            for (int id : ids) {
                if (!cells.containsKey(id)) {
                    throw new IOException(file + ": access names unknown cell " + id);
                }
            }
        }
    }

    private static boolean choice(String value, String yes, String no) {
        if (value.equals(yes) || value.equals(no)) {
            return value.equals(yes);
        }
        throw new IllegalArgumentException("expected " + yes + " or " + no + ", got " + value);
    }

    private List<Cell> cellsOf(long phone) {
        List<Cell> result = new ArrayList<>();
        for (int id : access.getOrDefault(phone, Collections.emptyList())) {
            result.add(cells.get(id));
        }
        return result;
    }

    private List<Door> doorsOf(int cellId) {
        List<Door> result = new ArrayList<>();
        for (Door door : doors.values()) {
            if (door.cellId == cellId) {
                result.add(door);
            }
        }
        return result;
    }

    /** The device's records matching the filter, newest first. */
    private List<Record> recordsOf(String deviceId, Predicate<Record> filter) {
        List<Record> result = new ArrayList<>();
        synchronized (records) {
            for (Record record : records) {
                if (record.deviceId.equals(deviceId) && filter.test(record)) {
                    result.add(record);
                }
            }
        }
        result.sort(Comparator.comparingLong((Record r) -> r.time).reversed());
        return result;
    }

    private static YearMonth month(long seconds) {
        return YearMonth.from(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    // ---------------------------------------------------------------- connections

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                byte[] head = new byte[64];
                try {
                    in.readFully(head);
                } catch (EOFException e) {
                    return; // the client closed (or half-closed) after its last request
                }
                int length = ByteBuffer.wrap(DataSecurity.decrypt(head)).getShort(16) & 0xFFFF;
                int total = Math.max(64, (length + 16 + 15) / 16 * 16);
                byte[] raw = Arrays.copyOf(head, total);
                in.readFully(raw, 64, total - 64);
                answer(DataSecurity.decrypt(raw), out);
                out.flush();
            }
        } catch (Exception e) {
            if (!stopped && !(e instanceof IOException)) {
                e.printStackTrace();
            }
        } finally {
            clients.remove(socket);
            connectionThreads.remove(Thread.currentThread());
        }
    }

    private void answer(byte[] plain, OutputStream out) throws Exception {
        // Fields missing from a short request read as zeros.
        ByteBuffer q = ByteBuffer.wrap(Arrays.copyOf(plain, Math.max(plain.length, 160)));
        ByteBuffer r = ByteBuffer.allocate(32768); // the length field is a short
        r.position(HEADER);
        long now = System.currentTimeMillis() / 1000;
        switch (q.getShort(20)) {
            case 0x4108: { // phone code by SMS
                long phone = q.getLong(60);
                boolean known = officers.containsKey(phone);
                int code = known ? 1000 + random.nextInt(9000) : 0;
                if (known) {
                    System.out.println("SMS to " + phone + ": " + code);
                }
                r.putInt(known ? 0 : 2).putInt(code).putInt(0);
                break;
            }
            case 0x5106: // remember the phone's code
                codes.put(q.getLong(60), q.getInt(68));
                r.putInt(0);
                break;
            case 0x5108: // is the remembered code still valid
                r.putInt(Integer.valueOf(q.getInt(68)).equals(codes.get(q.getLong(60))) ? 0 : 1);
                break;
            case 0x5100: { // the officer's cells
                List<Cell> list = cellsOf(q.getLong(60));
                r.putLong(0).putInt(list.size());
                for (Cell cell : list) {
                    putText(r, cell.name, 48);
                    r.putInt(cell.id);
                }
                break;
            }
            case 0x5102: { // the doors of a cell
                Cell cell = cells.get(q.getInt(60));
                if (cell == null) {
                    r.putInt(1);
                    break;
                }
                List<Door> list = doorsOf(cell.id);
                r.putInt(0).putInt(cell.id).putInt(list.size());
                for (Door door : list) {
                    r.putInt(door.imageType);
                    putText(r, door.name, 32);
                    putText(r, door.deviceId, 16);
                }
                break;
            }
            case 0x510C: { // device capabilities (0x02: takes pictures)
                Door door = doors.get(getText(q, 40, 16));
                r.putInt(door != null && door.camera ? 0x02 : 0);
                break;
            }
            case 0x4100: { // all doors of the officer's cells, cell by cell
                List<Door> list = new ArrayList<>();
                for (Cell cell : cellsOf(q.getLong(60))) {
                    list.addAll(doorsOf(cell.id));
                }
                r.putInt(0).putInt(0).putInt(list.size());
                for (Door door : list) {
                    Cell cell = cells.get(door.cellId);
                    r.putInt(door.imageType);
                    putText(r, cell.name, 48);
                    putText(r, door.name, 32);
                    putText(r, door.deviceId, 16);
                    putText(r, cell.validUntil, 20);
                    r.putShort((short) cell.ownerType).putShort((short) 0).putInt(cell.id);
                }
                break;
            }
            case 0x4104: { // online status of the asked devices
                int count = Math.max(0, Math.min(q.getInt(60), (plain.length - 64) / 16));
                r.putInt(count);
                for (int i = 0; i < count; i++) {
                    Door door = doors.get(getText(q, 64 + 16 * i, 16));
                    r.put(q.array(), 64 + 16 * i, 16).putInt(door != null && door.online ? 0 : 1);
                }
                break;
            }
            case 0x4200: { // open a door
                Door door = doors.get(getText(q, 40, 16));
                long phone = q.getLong(60);
                int result;
                if (door != null && !door.online) {
                    result = 3;
                } else if (Math.abs(now - q.getInt(68)) > 300) {
                    result = 2;
                } else if (door == null || !access.getOrDefault(phone, Collections.emptyList()).contains(door.cellId)) {
                    result = 1;
                } else {
                    result = 0;
                    records.add(new Record(door.deviceId, phone, now));
                }
                r.putInt(result);
                break;
            }
            case 0x510E: { // records before a time point, same month, newest 20
                long time = q.getInt(64);
                YearMonth month = month(time);
                List<Record> list = recordsOf(getText(q, 68, 16), x -> x.time < time && month(x.time).equals(month));
                sendRecords(out, q, list.subList(0, Math.min(20, list.size())));
                return;
            }
            case 0x5104: { // records in [begin, end]
                long begin = q.getInt(64);
                long end = q.getInt(68);
                sendRecords(out, q, recordsOf(getText(q, 72, 16), x -> x.time >= begin && x.time <= end));
                return;
            }
            case 0x510A: { // the officer's own information
                long phone = q.getLong(60);
                Officer o = officers.getOrDefault(phone, NOBODY);
                r.putLong(phone);
                putText(r, o.name, 32);
                r.putInt(o.ownerType);
                putText(r, o.address, 48);
                putText(r, o.badge, 16);
                break;
            }
            case 0x501A: { // cooperation information of an officer
                long phone = q.getLong(64);
                Officer o = officers.getOrDefault(phone, NOBODY);
                r.putInt(q.getInt(60)).putLong(phone);
                putText(r, o.name, 32);
                putText(r, o.address, 64);
                break;
            }
            default:
                r.putInt(1);
        }
        send(out, q, r, Math.max(64, (r.position() + 15) / 16 * 16));
    }

    /** Record packets: n records make exactly 64 + 32n plain bytes; none make 80 (parsed as none). */
    private void sendRecords(OutputStream out, ByteBuffer q, List<Record> list) throws Exception {
        int sent = 0;
        do {
            List<Record> part = list.subList(sent, Math.min(sent + RECORDS_PER_PACKET, list.size()));
            sent += part.size();
            ByteBuffer r = ByteBuffer.allocate(64 + 32 * RECORDS_PER_PACKET);
            r.putInt(HEADER, sent < list.size() ? 0 : 1).position(64);
            for (Record record : part) {
                putText(r, record.deviceId, 16);
                r.putLong(record.phone).putLong(record.time);
            }
            send(out, q, r, part.isEmpty() ? 80 : 64 + 32 * part.size());
        } while (sent < list.size());
    }

    /** Copies the request's header (cryptograph, ver, id, source, destination), sets the length, encrypts. */
    private static void send(OutputStream out, ByteBuffer q, ByteBuffer r, int plainLength) throws Exception {
        byte[] message = Arrays.copyOf(r.array(), plainLength);
        System.arraycopy(q.array(), 0, message, 0, HEADER);
        ByteBuffer.wrap(message).putShort(16, (short) (plainLength - 16)).putShort(22, (short) 0).putInt(56, 0);
        out.write(DataSecurity.encrypt(message));
    }

    /** Platform-charset bytes, NUL-padded to the width, cut to it if longer. */
    private static void putText(ByteBuffer b, String text, int width) {
        b.put(Arrays.copyOf(text.getBytes(TEXT), width));
    }

    private static String getText(ByteBuffer b, int offset, int width) {
        return new String(b.array(), offset, width, TEXT).trim();
    }
}
