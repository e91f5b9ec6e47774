/*
 * Holds the heater's history as three lists of doubles: room, set and opening. Callers fill them
 * and read them back only through the getters and setters. Each list stays null until its setter
 * is called.
 */
package stat.heaterlibrary.Bin;

import java.util.List;

/**
 * The heater's history: room temperature, set temperature and opening percentage, one value per
 * sample.
 */
public class ThermometerBin {
    private List<Double> list_room;
    private List<Double> list_set;
    private List<Double> list_kai;

    public List<Double> getList_room() {
        return list_room;
    }

    public void setList_room(List<Double> list_room) {
        this.list_room = list_room;
    }

    public List<Double> getList_set() {
        return list_set;
    }

    public void setList_set(List<Double> list_set) {
        this.list_set = list_set;
    }

    public List<Double> getList_kai() {
        return list_kai;
    }

    public void setList_kai(List<Double> list_kai) {
        this.list_kai = list_kai;
    }
}
