/*
 * Extracts the main thread's stack from ANR trace text. The text is cut into blocks separated by
 * blank lines, and the first block whose opening line starts with "main" in quotes is picked. Its
 * lines are then joined back with newlines. Any exception or a missing main block yields an empty
 * string.
 */
package app.crash.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : Anr 奔溃日志 Main 栈的解析类
 */
public final class AnrTraceParser {

    // 解析 ANR 日志，返回 main 线程的栈，失败时返回空串
    public static String parseMainThreadStack(String anrContent) {
        try {
            List<List<String>> threadBlocks = splitThreadBlocks(anrContent);
            List<String> mainThreadStacks = findMainThreadStack(threadBlocks);
            return joinLines(mainThreadStacks);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Null input (no main block found) or an empty list gives an empty string. Otherwise every
     * line, the last included, ends with \n.
     */
    public static String joinLines(List<String> mainThreadStack) {
        if (null == mainThreadStack || mainThreadStack.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String line : mainThreadStack) {
            // 补齐行尾 \n
            builder.append(line);
            builder.append("\n");
        }

        return builder.toString();
    }

    // 找到Main栈的行数据
    public static List<String> findMainThreadStack(List<List<String>> threadBlocks) {
        for (List<String> block : threadBlocks) {
            if (null != block && block.size() > 0) {
                String line1 = block.get(0);
                if (line1.startsWith("\"main\"")) {
                    return block;
                }
            }
        }

        return null;
    }

    // 行分割成多个块，以空行为界，遇到 DALVIK THREADS 行时丢弃已收集的行
    public static List<List<String>> splitThreadBlocks(String anrContent) {
        // For example, "DALVIK THREADS:\n\"main\" x\n at a\n\n\"t2\"\n at b" yields one block
        // ["main" x, at a]. The t2 lines have no blank line after them and are never added.
        List<List<String>> blocks = new ArrayList<>();
        if (TextUtils.isEmpty(anrContent)) {
            return blocks;
        }
        List<String> lines = new ArrayList<>();
        for (String line : anrContent.split("\n")) {
            if (line.isEmpty()) {
                List<String> block = new ArrayList<>();
                block.addAll(lines);
                if (!block.isEmpty()) {
                    blocks.add(block);
                }
                lines.clear();
            } else {
                if (line.startsWith("DALVIK THREADS")) {
                    lines.clear();
                } else {
                    lines.add(line);
                }
            }
        }
        return blocks;
    }
}
