package src;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value function or a policy read from a decision diagram in dot format: inner nodes are
 * labelled with a variable and their edges with its values, leaves with a number or an action name.
 * Variable tables are [name, value0, value1, ...], so state entry i is the label vars[i][state[i] + 1].
 */
public class ValueFunctionLoader
{
    private static final Pattern m_patternNode = Pattern.compile("^\\s*(\\w+)\\s*\\[label=\"([^\"]*)\"\\];");
    private static final Pattern m_patternEdge = Pattern.compile("^\\s*(\\w+)\\s*->\\s*(\\w+)\\s*\\[label=\"([^\"]*)\"\\];");

    private Map<String, String> m_mapLabels = new HashMap<>();
    private Map<String, Map<String, String>> m_mapEdges = new HashMap<>();
    private String m_strRoot;
    // Values given by updateValue, for those exact states.
    private Map<Vector<Integer>, Float> m_mapUpdatedValues = new HashMap<>();

    public void loadDotValueFunction(String strPath) throws IOException
    {
        m_mapLabels = new HashMap<>();
        m_mapEdges = new HashMap<>();
        m_mapUpdatedValues = new HashMap<>();
        Set<String> setTargets = new HashSet<>();
        for(String strLine : Files.readAllLines(Paths.get(strPath)))
        {
            Matcher matcherEdge = m_patternEdge.matcher(strLine);
            Matcher matcherNode = m_patternNode.matcher(strLine);
            if(matcherEdge.find())
            {
                m_mapEdges.computeIfAbsent(matcherEdge.group(1), k -> new HashMap<>()).put(matcherEdge.group(3), matcherEdge.group(2));
                setTargets.add(matcherEdge.group(2));
            }
            else if(matcherNode.find())
                m_mapLabels.put(matcherNode.group(1), matcherNode.group(2));
        }
        m_strRoot = null;
        for(String strNode : m_mapLabels.keySet())
            if(!setTargets.contains(strNode))
                m_strRoot = strNode;
    }

    // Label of the leaf the state leads to.
    private String findLeaf(Vector<Integer> viState, Vector<Vector<String>> vvstrVariables)
    {
        String strNode = m_strRoot;
        while(m_mapEdges.containsKey(strNode))
        {
            String strVariable = m_mapLabels.get(strNode);
            for(int i = 0; i < vvstrVariables.size(); ++i)
                if(vvstrVariables.get(i).get(0).equals(strVariable))
                {
                    strNode = m_mapEdges.get(strNode).get(vvstrVariables.get(i).get(viState.get(i) + 1));
                    break;
                }
        }
        return m_mapLabels.get(strNode);
    }

    public Float getValueState(Vector<Integer> viState, Vector<Vector<String>> vvstrVariables)
    {
        Float fUpdated = m_mapUpdatedValues.get(viState);
        if(fUpdated != null)
            return fUpdated;
        return Float.parseFloat(findLeaf(viState, vvstrVariables));
    }

    /**
     * Position of the leaf's action name in vstrActions, -1 when it is not there.
     */
    public Integer bestAction(Vector<Integer> viState, Vector<Vector<String>> vvstrVariables, Vector<String> vstrActions)
    {
        return vstrActions.indexOf(findLeaf(viState, vvstrVariables));
    }

    public void updateValue(Vector<Integer> viState, Float fValue, Vector<Vector<String>> vvstrVariables)
    {
        m_mapUpdatedValues.put(new Vector<>(viState), fValue);
    }
}
