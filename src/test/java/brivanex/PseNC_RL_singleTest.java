/*
 * Runs the single-sequence feature program's main end to end on small record files in a temporary
 * folder and checks what it prints, what it writes and how it fails. Each record is a header, a
 * sequence, and a dot-bracket line ending in an energy in parentheses. Standard output is swapped
 * for a buffer during each call and always restored in a finally block.
 */
package brivanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PseNC_RL_singleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneVectorPerRecord() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), (">r1\nGGGAAACCC\n(((...))) (-3.1)\n"
                + ">r2\nAGCUUCGGCU\n.((....)). (-1.2)\n").getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "out.txt");

        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Arguments are k, lambda, weight, input path and output path; the weight given as 5
            // is echoed as 0.5.
            PseNC_RL_single.main(new String[] {"2", "2", "5", in.getPath(), out.getPath()});
        } finally {
            System.setOut(old);
        }
        assertTrue(printed.toString("UTF-8").contains("(k,lambda,w):\t(2,2,0.5)"));

        List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // The second record gives the same field count as the first, so the width depends on k and
        // lambda, not on sequence length.
        assertEquals(102, lines.get(1).split("\t").length);
        assertTrue(lines.get(0).endsWith("\t"));

        // Codes G=3, A=6, C=2 give the 2-mers 33,33,36,66,66,62,22,22; theta = 9/4 and 36/7,
        // so every value is over 1 + 0.5 * (9/4 + 36/7) = 263/56.
        double[] expected = new double[102];
        // G-G (33) occurs twice among the eight 2-mers, so (2/8) / (263/56) = 14/263.
        expected[33] = 14.0 / 263;
        expected[36] = 7.0 / 263;
        expected[66] = 14.0 / 263;
        expected[62] = 7.0 / 263;
        expected[22] = 14.0 / 263;
        // The two lambda terms are 0.5 * 9/4 and 0.5 * 36/7 over the same 263/56, giving 63/263
        // and 144/263.
        expected[100] = 63.0 / 263;
        expected[101] = 144.0 / 263;
        String[] got = lines.get(0).split("\t");
        assertEquals(102, got.length);
        for (int i = 0; i < 102; i++) {
            assertEquals("dim " + i, expected[i], Double.parseDouble(got[i]), 1e-12);
        }
    }

    @Test
    public void readOrWriteFailureReachesCaller() throws Exception {
        File in = tmp.newFile("ok.txt");
        Files.write(in.toPath(), ">r1\nGGGAAACCC\n(((...))) (-3.1)\n".getBytes(StandardCharsets.UTF_8));
        // One run has a missing input file; the other writes into a folder that does not exist.
        String[][] runs = {
            {new File(tmp.getRoot(), "missing.txt").getPath(), new File(tmp.getRoot(), "o.txt").getPath()},
            {in.getPath(), new File(tmp.getRoot(), "nodir" + File.separator + "o.txt").getPath()}};
        PrintStream old = System.out;
        for (String[] run : runs) {
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            try {
                PseNC_RL_single.main(new String[] {"2", "1", "5", run[0], run[1]});
                fail("no exception for " + run[0] + " -> " + run[1]);
            } catch (IOException expected) {
            } finally {
                System.setOut(old);
            }
            // The exception must come out before this text is printed, so neither failure looks
            // like a success.
            assertFalse(printed.toString("UTF-8").contains("已生成"));
        }
    }

    @Test
    public void badPairExitsWithoutWriting() throws Exception {
        File in = tmp.newFile("bad.txt");
        Files.write(in.toPath(), ">bad\nAAAAAAG\n(.....) (0.0)\n".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "bad_out.txt");

        // The program is run in a child JVM on the same class path, so its exit ends only that
        // process and not the test run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "brivanex.PseNC_RL_single",
                "1", "1", "5", in.getPath(), out.getPath())
                .redirectErrorStream(true).start();
        // Reading all the merged output before waiting keeps the child from blocking on a full
        // pipe.
        p.getInputStream().readAllBytes();
        // Pairing A with G stops the program with status 255 before any output file is created.
        assertEquals(255, p.waitFor());
        assertFalse(out.exists());
    }
}
