/*
 * One test a program: each main is called with arguments, standard input and output set, on a
 * database of two memo records and a last record that is not a memo.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each program's main against a fresh three-record database written to a temporary directory
 * before every test, feeding standard input and capturing standard output through MemoFiles.run.
 * Afterwards the file is read back with PalmPDB and EMemoRecord to check that only the chosen
 * record changed and that the other records and the header kept their bytes. The fields set by the
 * BeforeEach method are the state each test shares.
 */
class ProgramsTest{

    @TempDir Path dir;
    Path pdb;
    /**
     * original keeps the whole database as written, so tests can compare bytes after a program
     * rewrites the file; last does not start with the 0xf0 memo marker.
     */
    byte[] memo0, memo1, last = "notamemo".getBytes(), original;

    @BeforeEach
    void database() throws Exception {
        // One stroke from (100,200) with deltas (5,-5) and (10,3) gives the points (105,195) and
        // (115,198) expected in the SVG path.
        memo0 = MemoFiles.memo(1, 0x1234, new int[]{100, 200, 5, -5, 10, 3});
        // Page 2 and uid 255 appear in the SVG title as "P2 000000FF"; the second stroke has a
        // start point and no deltas.
        memo1 = MemoFiles.memo(2, 255, new int[]{300, 400, 1, 1}, new int[]{50, 60});
        original = MemoFiles.database(0, null, memo0, memo1, last);
        pdb = Files.write(dir.resolve("memo.pdb"), original);
    }

    /**
     * Rereads the file on every call, so it sees what the program just wrote.
     */
    EMemoRecord record(int index) throws Exception {
        byte[] bytes = (byte[])new PalmPDB(pdb.toString()).records.elementAt(index);
        return new EMemoRecord(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void emToSvgPrintsTheChosenRecord() throws Exception {
        // Record 1 is a memo, so no prompt is answered and the input stays empty.
        String svg = MemoFiles.run("", () -> EMtoSVG.main(new String[]{pdb.toString(), "1"}));
        assertTrue(svg.contains("<title>decrio EMemo: P2 000000FF</title>"), svg);
        assertTrue(svg.contains("  <path d=\"M 300,400 L 301,401 \"/>\n  <path d=\"M 50,60 \"/>\n"), svg);

        // record 2 is the last one, not a memo: the prompt asks again
        svg = MemoFiles.run("0\n", () -> EMtoSVG.main(new String[]{pdb.toString(), "2"}));
        assertTrue(svg.contains("<title>decrio EMemo: P1 00001234</title>"), svg);
        assertTrue(svg.contains("<path d=\"M 100,200 L 105,195 L 115,198 \"/>"), svg);
    }

    @Test
    void svgToEmReplacesTheRecordNamedInTheTitle() throws Exception {
        // The title names page 2 and uid 0x000000FF, so record 1 is replaced; its one path starts
        // at (300,400) with steps of (300,100) and (10,5).
        Path svg = Files.writeString(dir.resolve("memo.svg"),
            "<?xml version = \"1.0\" standalone = \"no\"?>\n"
            + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20001102//EN\"\n"
            + "  \"http://www.w3.org/TR/2000/CR-SVG-20001102/DTD/svg-20001102.dtd\">\n"
            + "<svg width=\"500px\" height=\"700px\" viewBox=\"0, 0, 5080, 7112\">\n"
            + "<title>decrio EMemo: P2 000000FF</title>\n"
            + "<g><path d=\"M 300,400 L 600,500 L 610,505 \"/></g>\n</svg>\n");
        MemoFiles.run("", () -> SVGtoEM.main(new String[]{svg.toString(), pdb.toString()}));

        EMemoRecord em = record(1);
        assertEquals(2, em.page);
        assertEquals(255, em.uid);
        assertEquals(1, em.getStartPosCnt().toint());
        assertEquals(300, em.getStartPosX(0));
        assertEquals(400, em.getStartPosY(0));
        // The step of 300 by 100 is split into 126+126+48 and 42+42+16, then (10,5) follows as it
        // stands.
        assertArrayEquals(new byte[]{126, 126, 48, 10}, em.getNextPosX(0));
        assertArrayEquals(new byte[]{42, 42, 16, 5}, em.getNextPosY(0));
        // Record 0 must be left byte for byte as written.
        assertArrayEquals(memo0, (byte[])new PalmPDB(pdb.toString()).records.elementAt(0));
    }

    @Test
    void replEmReplacesTheRecordWithTypedStrokes() throws Exception {
        // Each line is one stroke as x y pairs, and the blank line ends input: (10,20) to (15,25)
        // gives one delta of 5, and (1000,1000) is a start point alone.
        String said = MemoFiles.run("10 20 15 25\n1000 1000\n\n", () -> ReplEM.main(new String[]{pdb.toString(), "0"}));
        assertTrue(said.startsWith("レコード 0(" + memo0.length + ") を "), said);

        EMemoRecord em = record(0);
        // Page and uid are kept from the old record.
        assertEquals(1, em.page);
        assertEquals(0x1234, em.uid);
        assertEquals(2, em.getStartPosCnt().toint());
        assertEquals(10, em.getStartPosX(0));
        assertArrayEquals(new byte[]{5}, em.getNextPosX(0));
        assertEquals(1000, em.getStartPosY(1));
        assertEquals(0, em.getNextPosX(1).length);

        byte[] now = Files.readAllBytes(pdb);
        // The first 78 bytes are the header up to the record count; they stay the same even though
        // record 0 changed length.
        assertArrayEquals(Arrays.copyOf(original, 78), Arrays.copyOf(now, 78));
        PalmPDB read = new PalmPDB(pdb.toString());
        // The later records are still found at their shifted offsets, with their bytes unchanged.
        assertArrayEquals(memo1, (byte[])read.records.elementAt(1));
        assertArrayEquals(last, (byte[])read.records.elementAt(2));
    }

    @Test
    void palmPdbCopiesTheNamedFileToTempPdb() throws Exception {
        // A relative path, so the copy lands in the working directory; the finally block removes
        // it even when the assertion fails.
        Path copy = Path.of("temp.pdb");
        try{
            MemoFiles.run(pdb + "\n", () -> PalmPDB.main(new String[0]));
            assertArrayEquals(original, Files.readAllBytes(copy));
        }finally{ Files.deleteIfExists(copy); }
    }
}
