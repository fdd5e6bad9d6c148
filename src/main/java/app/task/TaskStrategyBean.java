/*
 * Holds a task's targeting rules as plain strings, stored without parsing or checks.
 * TaskPersonaManager.isTaskVisible reads condition, category, age, tags, exist_tags, ban_tags and
 * key_words one by one, and hands the whole bean to the package name checks.
 */
package app.task;

import java.io.Serializable;

public class TaskStrategyBean implements Serializable {
	private String category;//兴趣
	private String	age;//年龄
	private String	sex;//性别
	private String	tags;//精准标签
	private String	ban_tags;//排除标签
	private String	exist_tags;//必含标签
	private String key_words;//关键字
	private String pkgname_out;
	private String pkgname_in;
	/**
	 * Null or empty means no condition check. Any other value must evaluate to true, or the task
	 * is hidden before the persona filters run.
	 */
	private String condition;

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getBan_tags() {
		return ban_tags;
	}

	public void setBan_tags(String ban_tags) {
		this.ban_tags = ban_tags;
	}

	public String getExist_tags() {
		return exist_tags;
	}

	public void setExist_tags(String exist_tags) {
		this.exist_tags = exist_tags;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getKey_words() {
		return key_words;
	}

	public void setKey_words(String key_words) {
		this.key_words = key_words;
	}

	public String getPkgname_in() {
		return pkgname_in;
	}

	public void setPkgname_in(String pkgname_in) {
		this.pkgname_in = pkgname_in;
	}

	public String getPkgname_out() {
		return pkgname_out;
	}

	public void setPkgname_out(String pkgname_out) {
		this.pkgname_out = pkgname_out;
	}
}
