// Stand-in for the ELF reader of a native-library loading library: reads the DT_NEEDED names
// (the libraries a .so links against) from a 32- or 64-bit ELF file's dynamic section.
package elf;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * parseNeededDependencies takes word size and byte order from the ident bytes, scans the program
 * headers for the dynamic and loadable segments, and returns an empty list when there is no
 * dynamic segment. It then gathers DT_NEEDED offsets and the DT_STRTAB address up to DT_NULL. That
 * address is mapped to a file offset through its loadable segment, and each null-terminated name
 * is read from there; close releases the file.
 */
public class ElfParser implements Closeable {
    private static final int PT_DYNAMIC = 2;
    private static final int PT_LOAD = 1;
    private static final long DT_NULL = 0;
    private static final long DT_NEEDED = 1;
    private static final long DT_STRTAB = 5;

    private final RandomAccessFile file;
    private final FileChannel channel;

    public ElfParser(File soFile) throws IOException {
        file = new RandomAccessFile(soFile, "r");
        channel = file.getChannel();
    }

    public List<String> parseNeededDependencies() throws IOException {
        ByteBuffer ident = read(0, 16);
        if (ident.getInt(0) != 0x464C457F) { // "\177ELF" read little-endian
            throw new IOException("not an ELF file");
        }
        boolean is64 = ident.get(4) == 2;
        ByteOrder order = ident.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        ByteBuffer header = read(0, is64 ? 64 : 52).order(order);
        long phoff = is64 ? header.getLong(32) : uint(header.getInt(28));
        int phentsize = header.getShort(is64 ? 54 : 42) & 0xffff;
        int phnum = header.getShort(is64 ? 56 : 44) & 0xffff;

        long dynamicOffset = -1;
        List<long[]> loads = new ArrayList<>(); // vaddr, memsz, offset
        for (int i = 0; i < phnum; i++) {
            ByteBuffer ph = read(phoff + (long) i * phentsize, phentsize).order(order);
            int type = ph.getInt(0);
            long offset = is64 ? ph.getLong(8) : uint(ph.getInt(4));
            long vaddr = is64 ? ph.getLong(16) : uint(ph.getInt(8));
            long memsz = is64 ? ph.getLong(40) : uint(ph.getInt(20));
            if (type == PT_DYNAMIC) {
                dynamicOffset = offset;
            } else if (type == PT_LOAD) {
                loads.add(new long[]{vaddr, memsz, offset});
            }
        }
        if (dynamicOffset < 0) {
            return new ArrayList<>();
        }

        int entrySize = is64 ? 16 : 8;
        List<Long> neededOffsets = new ArrayList<>();
        long strtab = -1;
        for (long pos = dynamicOffset; ; pos += entrySize) {
            ByteBuffer dyn = read(pos, entrySize).order(order);
            long tag = is64 ? dyn.getLong(0) : dyn.getInt(0);
            long value = is64 ? dyn.getLong(8) : uint(dyn.getInt(4));
            if (tag == DT_NULL) {
                break;
            } else if (tag == DT_NEEDED) {
                neededOffsets.add(value);
            } else if (tag == DT_STRTAB) {
                strtab = value;
            }
        }
        if (strtab < 0) {
            throw new IOException("no string table");
        }
        long strtabOffset = fileOffset(loads, strtab);
        List<String> names = new ArrayList<>();
        for (long offset : neededOffsets) {
            names.add(readString(strtabOffset + offset));
        }
        return names;
    }

    /** Maps a virtual address to its place in the file through the loadable segment holding it. */
    private static long fileOffset(List<long[]> loads, long vaddr) throws IOException {
        for (long[] load : loads) {
            if (vaddr >= load[0] && vaddr < load[0] + load[1]) {
                return vaddr - load[0] + load[2];
            }
        }
        throw new IOException("address outside the loadable segments");
    }

    private String readString(long offset) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int b = read(offset++, 1).get(0);
            if (b == 0) {
                return sb.toString();
            }
            sb.append((char) b);
        }
    }

    private ByteBuffer read(long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static long uint(int value) {
        return value & 0xffffffffL;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
