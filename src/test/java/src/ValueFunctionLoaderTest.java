/*
 * Checks that ValueFunctionLoader reads a decision diagram from a DOT file and answers lookups by
 * walking it with a state. Each test writes the graph to a temporary folder, loads it, and maps
 * each state entry to a value name through VARIABLES to choose edges. Numeric leaves act as values
 * and action-name leaves act as policy choices.
 */
package src;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValueFunctionLoaderTest {
    /**
     * Each inner vector gives the variable name first and its value names after it, so a state
     * entry of 0 selects the first value name.
     */
    static final Vector<Vector<String>> VARIABLES = new Vector<>(Arrays.asList(
            new Vector<>(Arrays.asList("isCliffNear", "no", "yes")),
            new Vector<>(Arrays.asList("enemyDistanceX", "none", "far", "close"))));

    static Vector<Integer> state(Integer... values) {
        return new Vector<>(Arrays.asList(values));
    }

    /**
     * The file is rewritten under the same name on each call, so every test loads exactly the
     * lines it passes.
     */
    static ValueFunctionLoader load(Path folder, String... lines) throws Exception {
        Path file = folder.resolve("dd.dot");
        Files.write(file, Arrays.asList(lines));
        ValueFunctionLoader loader = new ValueFunctionLoader();
        loader.loadDotValueFunction(file.toString());
        return loader;
    }

    @Test
    void aLookupFollowsTheStateToItsLeaf(@TempDir Path folder) throws Exception {
        ValueFunctionLoader values = load(folder, "digraph DD {", "n0 [label=\"1.5\"];", "n1 [label=\"-20\"];",
                "n2 [label=\"enemyDistanceX\"];", "n2 -> n0 [label=\"none\"];", "n2 -> n0 [label=\"far\"];",
                "n2 -> n1 [label=\"close\"];", "n3 [label=\"isCliffNear\"];", "n3 -> n2 [label=\"no\"];",
                "n3 -> n1 [label=\"yes\"];", "}");
        // state(0,1) takes n3's no edge to n2, then its far edge to n0, giving 1.5. With
        // isCliffNear yes, the yes edge reaches n1 directly and enemyDistanceX is never read.
        assertEquals(1.5f, values.getValueState(state(0, 1), VARIABLES));
        assertEquals(-20f, values.getValueState(state(0, 2), VARIABLES));
        assertEquals(-20f, values.getValueState(state(1, 0), VARIABLES));

        // In the file, none and far both point at n0, yet the assertions show the update reaches
        // state (0,1) only and leaves (0,0) at 1.5.
        values.updateValue(state(0, 1), 7f, VARIABLES);
        assertEquals(7f, values.getValueState(state(0, 1), VARIABLES));
        assertEquals(1.5f, values.getValueState(state(0, 0), VARIABLES));
    }

    @Test
    void bestActionAnswersThePositionOfTheLeafsAction(@TempDir Path folder) throws Exception {
        ValueFunctionLoader policy = load(folder, "digraph DD {", "n0 [label=\"runRight\"];",
                "n1 [label=\"fastJumpRight\"];", "n2 [label=\"isCliffNear\"];", "n2 -> n0 [label=\"no\"];",
                "n2 -> n1 [label=\"yes\"];", "}");
        Vector<String> actions = new Vector<>(Arrays.asList("runLeft", "runRight", "fastJumpRight"));
        // The leaf's label is looked up in actions: runRight is at position 1 and fastJumpRight at
        // 2. A list without the label yields -1.
        assertEquals(1, policy.bestAction(state(0, 2), VARIABLES, actions));
        assertEquals(2, policy.bestAction(state(1, 2), VARIABLES, actions));
        assertEquals(-1, policy.bestAction(state(1, 2), VARIABLES, new Vector<>(Collections.singletonList("runLeft"))));
    }
}
