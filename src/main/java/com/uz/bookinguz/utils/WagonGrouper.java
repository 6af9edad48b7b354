package com.uz.bookinguz.utils;

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WagonGrouper {

    public interface WagonFiller {
        public <T extends TrainCommonModel> void apply(T trainModel, String key, String mapKey, List<WagonModel> wagons, WagonInfo info);
    }

    /**
     * An empty list returns Integer.MAX_VALUE, so an empty group gets the largest possible order
     * value.
     */
    private int findMinimum(List<WagonModel> wagons) {
        int min = Integer.MAX_VALUE;
        for (WagonModel wm : wagons) {
            int p = wm.getMinPrice();
            if (p < min) {
                min = p;
            }
        }
        return min;
    }

    /**
     * Sums free seats across the group; name and code are stored as given.
     */
    public WagonInfo buildSummary(String key, String eng, List<WagonModel> wagons) {
        int seatsTotal = 0;
        for (WagonModel wm : wagons) {
            seatsTotal += wm.getFreeSeats();
        }
        WagonInfo info = new WagonInfo();
        info.setSeatCount(seatsTotal);
        info.setName(key);
        info.setCode(eng);
        return info;
    }

    public List<WagonInfo> buildSummaries(HashMap<String, ArrayList<WagonModel>> mapOne, HashMap<String, ArrayList<WagonModel>> mapTwo) {
        List<WagonInfo> infos = new ArrayList<WagonInfo>();
        if (mapOne != null) {
            for (String key : mapOne.keySet()) {
                ArrayList<WagonModel> wagons = mapOne.get(key);
                if (!key.equalsIgnoreCase("\u0421")) {
                    WagonInfo info = buildSummary(key, "", wagons);
                    info.setVisible(true);
                    info.setOrder(findMinimum(wagons));
                    info.setDate(new Date());
                    infos.add(info);
                }
            }
        }

        if (mapTwo != null) {
            // вагоны типа "С" сгруппированы по подтипу
            for (String key : mapTwo.keySet()) {
                ArrayList<WagonModel> wagons = mapTwo.get(key);
                WagonInfo infoSv = buildSummary("\u0421", key, wagons);
                infoSv.setVisible(true);
                infoSv.setOrder(findMinimum(wagons));
                infoSv.setDate(new Date());
                infos.add(infoSv);
            }
        }

        return infos;
    }

    public void updateSummaries(TrainModel train, Map<String, ArrayList<WagonModel>> map, Map<String, ArrayList<WagonModel>> secondMap) {
        if (train != null) {
            List<WagonInfo> trains = train.getCarriages();
            for (WagonInfo s : trains) {
                if (s.getName().equalsIgnoreCase("\u0421")) {
                    ArrayList<WagonModel> wagons = secondMap.get(s.getCode());
                    if ((wagons == null) || (wagons.isEmpty())) {
                        s.setVisible(false);
                    } else {
                        s.setVisible(true);
                        s.setOrder(findMinimum(wagons));
                        s.setDate(new Date());
                    }
                } else {
                    ArrayList<WagonModel> wagons = map.get(s.getName());
                    if ((wagons == null) || (wagons.isEmpty())) {
                        s.setVisible(false);
                    } else {
                        s.setVisible(true);
                        s.setOrder(findMinimum(wagons));
                        s.setDate(new Date());
                    }
                }
            }
        }
    }

    public void groupWagons(Map<String, ArrayList<WagonModel>> map, Map<String, ArrayList<WagonModel>> secondMap, ArrayList<WagonModel> wagons) {
        for (WagonModel wagon : wagons) {
            if (!wagon.getName().equalsIgnoreCase("\u0421")) {
                if (map.keySet().contains(wagon.getName())) {
                    ArrayList<WagonModel> models = map.get(wagon.getName());
                    models.add(wagon);
                } else {
                    ArrayList<WagonModel> models = new ArrayList<WagonModel>();
                    models.add(wagon);
                    map.put(wagon.getName(), models);
                }
            } else {
                // вагоны типа "С" группируются по подтипу
                if (secondMap.keySet().contains(wagon.getCode())) {
                    ArrayList<WagonModel> models = secondMap.get(wagon.getCode());
                    models.add(wagon);
                } else {
                    ArrayList<WagonModel> models = new ArrayList<WagonModel>();
                    models.add(wagon);
                    secondMap.put(wagon.getCode(), models);
                }
            }
        }

        // Sorting after all insertions orders every group, including groups already in the maps
        // before this call, whatever the input order.
        for (ArrayList<WagonModel> clazz : map.values()) {
            Collections.sort(clazz, new WagonModel.NumberComparator());
        }

        for (ArrayList<WagonModel> clazz : secondMap.values()) {
            Collections.sort(clazz, new WagonModel.NumberComparator());
        }
    }
}
