/*
 * Hands out one lazily created shared instance; only getInstance constructs it, through the
 * private constructor.
 */
package unnamed;

public final class AppSingleton {
	public static AppSingleton instance = null;
	
	public static AppSingleton getInstance() {
		if (instance == null) {
			instance = new AppSingleton();
		}

		return instance;
	}
	
	// 构造方法应设置为私有的。私有的构造方法只能被类本身调用，其他类不能创建该类的实例。
	private AppSingleton() {
		
	}
}
