/*
 * Holds one A/B test group's settings and its weighted plans. init turns each string map in data
 * into a plan of weight 1 and appends it to dataV2. check then reads only dataV2, so when a group
 * is filled through data, init has to run before check or the group is rejected as empty.
 */
package com.ixtafen.lib.config.abtest.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单个一组数据的Bean。<br />
 * data里面的key、value只是字符串（暂不支持复杂对象），需要自行解析转换成对应的对象。
 */
public class ABConfig {

	public int appVer = 0; //版本号
	public boolean isOnlyEqualVer = true; //是否只针对相同版本进行测试
	public boolean isOnlyNew = true; //是否只针对新用户进行测试
	public boolean ignoreGetHistory = false; //是否忽略历史数据
	public String name; //名字
	public String desc; //方便人类标记的描述
	public List<Map<String, String>> data = new ArrayList<>(); //key-value的数据
	private List<ABPlan> dataV2 = new ArrayList<>(); //V2的数据
	public ABCtrl ctrl = null; //对应控制器

	/**
	 * Adds up the weight of every plan; an empty list gives 0, which check treats as invalid.
	 */
	private int getWeightResult() {
		int weightResult = 0;
		for (ABPlan ab : dataV2) {
			weightResult += ab.weight;
		}
		return weightResult;
	}

	/**
	 * 校验数据是否有效
	 */
	public boolean check() {
		// The null test on dataV2 comes before size and the weight sum, so a list set to null
		// through setData returns false instead of throwing.
		if (name == null || dataV2 == null || dataV2.size() <= 0 || getWeightResult() <= 0) {
			return false;
		}
		return true;
	}

    public List<ABPlan> getData() {
        return dataV2;
    }

    public void setData(List<ABPlan> dataV2) {
        this.dataV2 = dataV2;
    }

	/**
	 * 把data中的每一组数据转换成权重为1的方案
	 */
	public void init() {
		if (data == null)
			return;
		// Each call appends again, so calling init twice with two maps leaves four plans, each of
		// weight 1.
		for(Map<String, String> map : data) {
			ABPlan ab = new ABPlan();
			ab.weight = 1;
			ab.parameter.putAll(map);
			dataV2.add(ab);
		}
	}

}
