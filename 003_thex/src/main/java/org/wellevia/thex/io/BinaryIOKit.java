package org.wellevia.thex.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;

import org.wellevia.thex.BinaryDocument;
import org.wellevia.thex.BinaryElement;

/**
 * Reads a file into a BinaryDocument block by block, each block when it is first needed, and
 * writes the document back.
 */
public class BinaryIOKit {

    public static final int BLOCK_SIZE = 64 * 1024;

    private File m_file;
    /**
     * File offset of each block that is not read yet.
     */
    private Map<BinaryElement, Long> m_blocks = new IdentityHashMap<BinaryElement, Long>();

    public File getFile() {
        return m_file;
    }

    /**
     * The first block goes at once into the document's first child, every further block is added
     * as an empty child of its length.
     */
    public synchronized void open(File file, BinaryDocument doc) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            m_file = file;
            m_blocks.clear();
            long size = raf.length();
            byte[] first = new byte[(int) Math.min(size, BLOCK_SIZE)];
            raf.readFully(first);
            BinaryElement root = (BinaryElement) doc.getDefaultRootElement();
            ((BinaryElement) root.getElement(0)).setBytes(first);
            for (long offset = first.length; offset < size; offset += BLOCK_SIZE) {
                BinaryElement block = new BinaryElement(doc, null, (int) Math.min(size - offset, BLOCK_SIZE));
                m_blocks.put(block, offset);
                root.addElement(block);
            }
        } finally {
            raf.close();
        }
        doc.documentUpdated();
    }

    /**
     * Reads the bytes of a block that open created; any other element is left alone.
     */
    public synchronized void setBlockData(BinaryElement block) throws IOException {
        Long offset = m_blocks.get(block);
        if (offset == null) {
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(m_file, "r");
        try {
            byte[] b = new byte[block.getEndOffset() - block.getStartOffset()];
            raf.seek(offset);
            raf.readFully(b);
            block.setBytes(b);
            block.setState(1);
            m_blocks.remove(block);
        } finally {
            raf.close();
        }
    }

    /**
     * Reads the whole document before the file is overwritten.
     */
    public synchronized void save(BinaryDocument doc) throws IOException {
        byte[] b;
        try {
            b = doc.getBytes(0, doc.getLength());
        } catch (BadLocationException blex) {
            throw new IOException(blex);
        }
        FileOutputStream out = new FileOutputStream(m_file);
        try {
            out.write(b);
        } finally {
            out.close();
        }
        doc.documentUpdated();
    }
}
