/*
 * The record, database and SVG rules that the programs rest on.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks the rules the programs rest on, using small inputs built by hand: the memo record byte
 * layout and its round trip, the checks on its first and last markers, how addElement splits long
 * steps, that PalmPDB writes a database back byte for byte, and how SVGParse reads the title and
 * path data. Tests that need files write them to a temporary directory.
 */
class RulesTest{

    @TempDir Path dir;

    // page 3, uid 258, one stroke from (300, 5) with deltas (-5, 5) and (127, -127)
    static final byte[] MEMO = {(byte)0xf0, 0, 3, 0, 0, 1, 2, (byte)0xa1, 0, 3, 44, 2, 5, 0,
                                (byte)0x85, 5, 127, (byte)0xff, (byte)0xf1};

    static EMemoRecord read(byte[] bytes) throws Exception {
        return new EMemoRecord(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    static byte[] written(EMemoRecord em) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        em.writeEMemo(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    @Test
    void memoRecordIsReadAndWrittenBack() throws Exception {
        // In MEMO a position is written as two bytes, the low 7 bits then the value over 128, so
        // 44 and 2 make 44 + 2*128 = 300. The count 3 includes the start point.
        EMemoRecord em = read(MEMO);
        assertEquals(3, em.page);
        assertEquals(258, em.uid);
        assertEquals(300, em.getStartPosX(0));
        assertEquals(5, em.getStartPosY(0));
        // Deltas are stored as x,y pairs, each byte holding a sign bit and a 7-bit magnitude: 0x85
        // reads as -5 and 0xff as -127.
        assertArrayEquals(new byte[]{-5, 127}, em.getNextPosX(0));
        assertArrayEquals(new byte[]{5, -127}, em.getNextPosY(0));
        // Writing re-encodes the same sign and magnitude bytes, so the output equals MEMO.
        assertArrayEquals(MEMO, written(em));
    }

    @Test
    void memoRecordWithAWrongMarkerIsRejected() {
        byte[] first = MEMO.clone(), last = MEMO.clone();
        first[0] = (byte)0xf2;
        last[last.length - 1] = 0;
        // The message shows the expected marker and then the byte actually read as an unsigned
        // value, 0xf2 being 242.
        assertEquals("First(0xf0)->242", assertThrows(Exception.class, () -> read(first)).getMessage());
        assertEquals("Last(0xf1)->0", assertThrows(Exception.class, () -> read(last)).getMessage());
    }

    @Test
    void addElementSplitsLongDeltasAndSkipsRepeatedPoints() {
        EMemoRecord em = new EMemoRecord((short)1, 2);
        // A step over 127 is cut into pieces of at most 126, and y is cut in the same proportion:
        // 300 by 100 becomes 126+126+48 and 42+42+16.
        em.addElement(new Short[]{0, 300}, new Short[]{0, 100});
        // The repeated point (200,199) adds no zero step, and 200 by 199 needs two pieces: 100+100
        // and 99+100.
        em.addElement(new Short[]{0, 200, 200}, new Short[]{0, 199, 199});
        em.addElement(new Short[]{300, 0}, new Short[]{100, 0});
        assertArrayEquals(new byte[]{126, 126, 48}, em.getNextPosX(0));
        assertArrayEquals(new byte[]{42, 42, 16}, em.getNextPosY(0));
        assertArrayEquals(new byte[]{100, 100}, em.getNextPosX(1));
        assertArrayEquals(new byte[]{99, 100}, em.getNextPosY(1));
        // Negative steps split into the same magnitudes with the sign kept.
        assertArrayEquals(new byte[]{-126, -126, -48}, em.getNextPosX(2));
        assertArrayEquals(new byte[]{-42, -42, -16}, em.getNextPosY(2));
    }

    /**
     * Reads the bytes with PalmPDB and writes them to a second file, which must match exactly.
     */
    void assertWrittenBackUnchanged(byte[] database) throws Exception {
        Path in = Files.write(dir.resolve("in.pdb"), database), out = dir.resolve("out.pdb");
        new PalmPDB(in.toString()).writePDB(out.toString());
        assertArrayEquals(database, Files.readAllBytes(out));
    }

    @Test
    void databaseWithAppInfoOrResourcesIsWrittenBackUnchanged() throws Exception {
        // App info sits between the record list and the first record, so every record offset is
        // moved past it.
        assertWrittenBackUnchanged(MemoFiles.database(0, "APPINFO1".getBytes(), MEMO, "last".getBytes()));
        // Attribute bit 1 gives a resource database with 10-byte entries holding type and id
        // instead of attributes and unique id.
        byte[] resources = MemoFiles.database(1, null, "abc".getBytes(), "defg".getBytes());
        assertWrittenBackUnchanged(resources);
        PalmPDB pdb = new PalmPDB(dir.resolve("in.pdb").toString());
        assertEquals(false, pdb.isPDB);
        assertArrayEquals("defg".getBytes(), (byte[])pdb.records.elementAt(1));
    }

    @Test
    void svgPathWithTwoMoveCommandsGivesTwoStrokes() throws Exception {
        Path svg = Files.writeString(dir.resolve("two.svg"),
            "<svg><title>decrio EMemo: P12 0000ABCD</title><path d=\"M 1,2 L 3,4 M10,20 L 30,40\"/></svg>");
        SVGParse parse = new SVGParse(svg.toString());
        assertEquals(12, parse.getPageNumber());
        assertEquals(0xabcd, parse.getMemoUid());
        assertEquals(2, parse.getCoordCnt());
        assertArrayEquals(new Short[]{1, 3}, parse.getCoordX(0));
        assertArrayEquals(new Short[]{20, 40}, parse.getCoordY(1));
        // Pairs that follow an M without an L are taken as line points, giving the same two
        // strokes.
        Path implicit = Files.writeString(dir.resolve("implicit.svg"),
            "<svg><title>decrio EMemo: P12 0000ABCD</title><path d=\"M 1,2 3,4 M10,20 30,40\"/></svg>");
        parse = new SVGParse(implicit.toString());
        assertEquals(2, parse.getCoordCnt());
        assertArrayEquals(new Short[]{1, 3}, parse.getCoordX(0));
    }
}
