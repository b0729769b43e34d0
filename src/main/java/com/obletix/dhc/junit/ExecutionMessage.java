/*
 * Collects the lines of one report block together with a severity, and prints them joined by
 * newlines. Lines are added plain, indented by two spaces per level, or as blank separators.
 * Multi-line strings are split so each piece gets the indentation. Debug-severity blocks are
 * suppressed under the NORMAL option.
 */
package com.obletix.dhc.junit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.utils.StringUtils;

class ExecutionMessage {

    private static final String INDENTATION = "  ";

	/**
	 * Lets callers pass report parts that were never built without checking for null first.
	 */
	static void safePrint(ExecutionMessage message, PrintOption printOption, PrintStream printer) {
		if (message != null)
			message.print(printOption, printer);
	}

	private final List<String> lines = new ArrayList<String>();
	private final LogService.Severity severity;

	ExecutionMessage(LogService.Severity severity, String ... lines) {
		this.severity = severity;
		addLines(lines);
	}

	private ExecutionMessage addLines(String... lines) {
		return addLines(Arrays.asList(lines));
	}

	private ExecutionMessage addLines(List<String> lines) {
		this.lines.addAll(lines);
		return this;
	}

    ExecutionMessage addIndentedLines(int indentationLevel, String ... lines) {
        return addLines(indentLines(indentationLevel, Arrays.asList(lines)));
    }

    ExecutionMessage addIndentedLines(int indentationLevel, List<String> lines) {
        return addLines(indentLines(indentationLevel, lines));
    }

    /**
     * A line with inner newlines is split and each piece indented, so "a\nb" at level 1 becomes "
     * a" and "  b". A trailing newline yields a single piece, because split drops trailing empty
     * strings. "HEADERS:\n" is therefore kept whole and later prints as the text followed by an
     * empty line.
     */
    private List<String> indentLines(int indentationLevel, List<String> lines) {
        List<String> result = new ArrayList<String>();
        for (String line : lines) {
            List<String> splitLine = Arrays.asList(line.split("\n"));
            if (splitLine.size() == 1) {
                result.add(indentLine(indentationLevel, line));
            } else {
                result.addAll(indentLines(indentationLevel, splitLine));
            }

        }
        return result;
    }

    private String indentLine(int indentationLevel, String line) {
        String result = "";
        for (int i = 0; i < indentationLevel; i++) {
            result += INDENTATION;
        }
        result += line;
        return result;
    }

    void lineBreak() {
		lineBreaks(1);
	}

	private void lineBreaks(int number) {
		for(int i = 0; i < number ; i++) {
			addLines("");
		}
	}

	private void print(PrintOption printOption, PrintStream printer) {
		// The writer gives detail blocks of successful requests Debug severity, so under NORMAL
		// those blocks are omitted.
		if (printOption == PrintOption.NORMAL && severity == LogService.Severity.Debug)  return;
		printer.println(StringUtils.joiner(lines).joinWith("\n"));
	}


}
