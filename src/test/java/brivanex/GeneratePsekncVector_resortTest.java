package brivanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratePsekncVector_resortTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String MULTI = ">multi\nGACCUGAACU\n((..)(..)) (-2.0)\n";

    /**
     * Each call overwrites out.txt and the static results, so the assertions after it read only
     * the latest run.
     */
    private void run(String records) throws Exception {
        File in = tmp.newFile();
        Files.write(in.toPath(), records.getBytes(StandardCharsets.UTF_8));
        GeneratePsekncVector_resort.generateByLines(1, 1, 0.5, in.getPath(), new File(tmp.getRoot(), "out.txt").getPath());
    }

    @Test
    public void pairsBranchesInsideOneStem() throws Exception {
        // G-U outside, A-U in the first branch, G-C in the second: the ")" at 4 comes before
        // the innermost "(" at 5, so it is set aside and taken up again for the "(" at 1.
        run(MULTI);
        // Pair codes follow the pair type: G-U gives -1, A-U -2 and G-C -3, while unpaired bases
        // stay 0.
        assertArrayEquals(new int[] {-1, -2, 0, 0, -2, -3, 0, 0, -3, -1}, GeneratePsekncVector_resort.free_Energy);
        assertTrue(GeneratePsekncVector_resort.isMulty);

        // Two stems side by side: once the second is closed no ")" is left, so the first "("
        // takes the ")" set aside as "?".
        run(">side\nAGUGAC\n(.)(.) (-1.0)\n");
        assertArrayEquals(new int[] {-2, 0, -2, -3, 0, -3}, GeneratePsekncVector_resort.free_Energy);

        run(">hairpin\nGGGAAACCC\n(((...))) (-3.1)\n");
        assertArrayEquals(new int[] {-3, -3, -3, 0, 0, 0, -3, -3, -3}, GeneratePsekncVector_resort.free_Energy);
        // The flag is false after the multi record, so isMulty is reset on every run rather than
        // left set.
        assertFalse(GeneratePsekncVector_resort.isMulty);
    }

    @Test
    public void matchseqHoldsLastRecordsPartners() throws Exception {
        // The fixed folder is relative here; surefire runs in target/, so it is made there.
        Path dir = Paths.get("D://data//feature//");
        Files.createDirectories(dir);
        Path file = dir.resolve("test_matchseqs.txt");
        // The file is removed first so that one left by an earlier run cannot pass the check.
        Files.deleteIfExists(file);

        run(">hairpin\nGGGAAACCC\n(((...))) (-3.1)\n" + MULTI);
        GeneratePsekncVector_resort.generateMatchseq("test");

        // Each paired position holds its partner's base and unpaired ones keep their dot, e.g. G
        // at 0 pairs with U at 9.
        assertEquals(Arrays.asList(">multi", "GACCUGAACU", "((..)(..))", "UU..AC..GG"),
                Files.readAllLines(file, StandardCharsets.UTF_8));
    }
}
