package RenviLio;

import java.nio.file.Path;

/**
 * Resolves a relative file name against the context's base folder.
 */
class PathResolver {
	static String resolve(ScriptContext ctx, String name) {
		return ctx.baseFolder == null ? name : Path.of(ctx.baseFolder).resolve(name).toString();
	}
}
