/*
 * Holds one marking rule: an id, a start and an end position, an optional note and an optional
 * occurrence record. Each position is a value paired with a type tag, both kept as strings. The
 * constructor sets both positions from integers, while the setters take any value and type. The
 * note and occurrence stay null until set.
 */
package org.wellevia.thex.mark;

public class MarkRule
{
    /**
     * Pairs a position value with the tag that says how the value is to be read.
     */
    class Position{
        Position(String value, String type) {
            this.value = value;
            this.type = type;
        }
        String value;
        String type;
        
        public String getValue() {
            return value;
        }
        
        public String getType() {
            return type;
        }
    }
    
    /**
     * Groups the four strings passed together to setOccurance.
     */
    class Occurance{
        Occurance(String occurance, String position, String type, String value) {
            m_occurance = occurance;
            m_position = position;
            m_type = type;
            m_value = value;
        }
        private String m_occurance;
        private String m_position;
        private String m_type;
        private String m_value;
        
        public String getOccurance() {
            return m_occurance;
        }
        
        public String getPosition() {
            return m_position;
        }
        
        public String getType() {
            return m_type;
        }
        
        public String getValue() {
            return m_value;
        }
    }
    
    /**
     * For example, new MarkRule("a", 3, 10) gives a start of "3" and an end of "10", both tagged
     * "POS". Nothing checks that start is not past end.
     */
    public MarkRule(String id, int start, int end) {
        m_id = id;
        m_start = new Position(String.valueOf(start), "POS");
        m_end = new Position(String.valueOf(end), "POS");
    }
    
    private String m_id;
    private Position m_start;
    private Position m_end;
    private String m_note;
    private Occurance m_occurance;
    
    public String getId() {
        return m_id;
    }
    
    public void setId(String id) {
        m_id = id;
    }
    
    /**
     * Replaces the Position object, so one fetched earlier from getStart keeps its old value.
     */
    public void setStart(String start, String type) {
        m_start = new Position(start, type);
    }
    
    public void setEnd(String end, String type) {
        m_end = new Position(end, type);
    }
    
    public MarkRule.Position getStart() {
        return m_start;
    }
    
    public MarkRule.Position getEnd() {
        return m_end;
    }
    
    public String getNote() {
        return m_note;
    }
    
    public void setNote(String note) {
        m_note = note;
    }
    
    public void setOccurance(String occurance, String position, String type, String value) {
        m_occurance = new MarkRule.Occurance(occurance, position, type, value);
    }
    
    public MarkRule.Occurance getOccurance() {
        return m_occurance;
    }
    
}
