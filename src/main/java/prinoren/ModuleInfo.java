package prinoren;

/**
 * A module registered with PrinoRen.onPageEnd: crashes whose stack names packageName are reported
 * under name.
 */
public class ModuleInfo
{
	String name;
	String packageName;
	String version;
}
