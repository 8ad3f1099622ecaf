// Stub: plain stand-in for the ZGRViewer graph viewer (a graph renderer is not rebuilt); this class
// reads the nodes and edges of a graph written in the DOT language.
package net.claribole.zgrviewer;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The nodes (with their labels) and edges (with theirs) of a DOT graph: statements
 * {@code graph|node|edge [..]}, {@code a=b}, node statements, edge chains {@code a -> b -> c} whose
 * ends may be subgraphs, and subgraphs; ';' and ',' are optional, comments are skipped.
 */
public class DotGraph {

  private String name_ = "";
  private boolean directed_;
  /** Node id to its label, null when the node has none (then the id is shown). */
  private Map<String, String> labels_ = new LinkedHashMap<String, String>();
  /** Each edge as {from, to, label or null}. */
  private List<String[]> edges_ = new ArrayList<String[]>();

  private String text_;
  private int pos_;
  private int line_ = 1;
  /** The current token: kind is 'I' (id), 'Q' (quoted or html id), '>' (edge op), the character, or 0 at the end. */
  private char kind_;
  private String token_;
  private List<Set<String>> subgraphs_ = new ArrayList<Set<String>>();

  /** Reads the graph of a .dot file; IOException tells why the file cannot be read or parsed. */
  public static DotGraph read(String fileName) throws IOException {
    DotGraph graph = new DotGraph();
    try {
      graph.text_ = new String(Files.readAllBytes(Path.of(fileName)), StandardCharsets.UTF_8);
    } catch (NoSuchFileException e) {
      throw new IOException("no such file");
    } catch (AccessDeniedException e) {
      throw new IOException("access denied");
    }
    graph.next();
    graph.parseGraph();
    return graph;
  }

  /** The listing shown and printed by the viewer stand-in: a head line, then one line a node or edge. */
  public String listing(String fileName) {
    StringBuilder sb = new StringBuilder();
    sb.append(directed_ ? "digraph" : "graph").append(name_.isEmpty() ? "" : " " + name_).append(": ")
        .append(labels_.size()).append(" nodes, ").append(edges_.size()).append(" edges (")
        .append(fileName).append(")\n");
    for (Map.Entry<String, String> node : labels_.entrySet()) {
      String label = node.getValue() == null ? node.getKey() : display(node.getValue(), node.getKey());
      sb.append("node ").append(node.getKey()).append(": ").append(label).append('\n');
    }
    for (String[] edge : edges_) {
      sb.append("edge ").append(edge[0]).append(directed_ ? " -> " : " -- ").append(edge[1]);
      if (edge[2] != null) {
        sb.append(": ").append(display(edge[2], edge[0] + (directed_ ? "->" : "--") + edge[1]));
      }
      sb.append('\n');
    }
    return sb.toString();
  }

  /** A label on one line: DOT line breaks become spaces, \N and \E the node or edge, \G the graph name. */
  private String display(String label, String object) {
    if (label.startsWith("<") && label.endsWith(">")) {
      label = label.substring(1, label.length() - 1).replaceAll("<[^>]*>", " ");
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < label.length(); i++) {
      char c = label.charAt(i);
      if (c == '\\' && i + 1 < label.length()) {
        char e = label.charAt(++i);
        sb.append(e == 'n' || e == 'l' || e == 'r' ? " " : e == 'N' || e == 'E' ? object
            : e == 'G' ? name_ : String.valueOf(e));
      } else {
        sb.append(c);
      }
    }
    return sb.toString().replaceAll("\\s+", " ").trim();
  }

  private void parseGraph() throws IOException {
    if (isKeyword("strict")) {
      next();
    }
    if (isKeyword("digraph")) {
      directed_ = true;
    } else if (!isKeyword("graph")) {
      throw error("'graph' or 'digraph' expected");
    }
    next();
    if (kind_ == 'I' || kind_ == 'Q') {
      name_ = token_;
      next();
    }
    expect('{');
    statements();
    expect('}');
    if (kind_ != 0) {
      throw error("text after the end of the graph");
    }
  }

  private void statements() throws IOException {
    while (kind_ != '}' && kind_ != 0) {
      statement();
      if (kind_ == ';') {
        next();
      }
    }
  }

  private void statement() throws IOException {
    if (isKeyword("graph") || isKeyword("node") || isKeyword("edge")) {
      next();
      attributes();
    } else if (isKeyword("subgraph") || kind_ == '{') {
      Set<String> nodes = subgraph();
      if (kind_ == '>') {
        edges(nodes);
      }
    } else {
      String id = id();
      if (kind_ == '=') {
        next();
        id();
        return;
      }
      port();
      Set<String> nodes = new LinkedHashSet<String>();
      nodes.add(node(id));
      if (kind_ == '>') {
        edges(nodes);
      } else {
        String label = attributes().get("label");
        if (label != null) {
          labels_.put(id, label);
        }
      }
    }
  }

  /** The rest of an edge chain starting at the given nodes, then its attributes. */
  private void edges(Set<String> first) throws IOException {
    List<Set<String>> ends = new ArrayList<Set<String>>();
    ends.add(first);
    while (kind_ == '>') {
      if (!token_.equals(directed_ ? "->" : "--")) {
        throw error(directed_ ? "'->' expected" : "'--' expected");
      }
      next();
      if (isKeyword("subgraph") || kind_ == '{') {
        ends.add(subgraph());
      } else {
        Set<String> nodes = new LinkedHashSet<String>();
        nodes.add(node(id()));
        port();
        ends.add(nodes);
      }
    }
    String label = attributes().get("label");
    for (int i = 0; i + 1 < ends.size(); i++) {
      for (String from : ends.get(i)) {
        for (String to : ends.get(i + 1)) {
          edges_.add(new String[] { from, to, label });
        }
      }
    }
  }

  private Set<String> subgraph() throws IOException {
    if (isKeyword("subgraph")) {
      next();
      if (kind_ == 'I' || kind_ == 'Q') {
        next();
      }
    }
    expect('{');
    Set<String> nodes = new LinkedHashSet<String>();
    subgraphs_.add(nodes);
    statements();
    subgraphs_.remove(subgraphs_.size() - 1);
    expect('}');
    return nodes;
  }

  /** Zero or more [name=value, ...] lists; the last value of each name wins. */
  private Map<String, String> attributes() throws IOException {
    Map<String, String> attrs = new HashMap<String, String>();
    while (kind_ == '[') {
      next();
      while (kind_ != ']') {
        String name = id();
        expect('=');
        attrs.put(name, id());
        if (kind_ == ',' || kind_ == ';') {
          next();
        }
      }
      next();
    }
    return attrs;
  }

  private String node(String id) {
    if (!labels_.containsKey(id)) {
      labels_.put(id, null);
    }
    for (Set<String> nodes : subgraphs_) {
      nodes.add(id);
    }
    return id;
  }

  /** Skips the :port[:compass] part of a node id. */
  private void port() throws IOException {
    while (kind_ == ':') {
      next();
      id();
    }
  }

  private String id() throws IOException {
    if (kind_ != 'Q' && (kind_ != 'I' || isKeyword("node") || isKeyword("edge") || isKeyword("graph")
        || isKeyword("digraph") || isKeyword("subgraph") || isKeyword("strict"))) {
      throw error("an id expected");
    }
    String id = token_;
    next();
    return id;
  }

  private void expect(char kind) throws IOException {
    if (kind_ != kind) {
      throw error("'" + kind + "' expected");
    }
    next();
  }

  private boolean isKeyword(String word) {
    return kind_ == 'I' && token_.equalsIgnoreCase(word);
  }

  private IOException error(String message) {
    return new IOException("line " + line_ + ": " + message
        + (kind_ == 0 ? " at the end of the file" : ", found '" + token_ + "'"));
  }

  /** Reads the next token, skipping blanks, comments and '#' lines. */
  private void next() throws IOException {
    skip();
    if (pos_ >= text_.length()) {
      kind_ = 0;
      token_ = "";
      return;
    }
    char c = text_.charAt(pos_);
    int start = pos_;
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      quoted(sb);
      // "a" + "b" concatenates
      int save = pos_, saveLine = line_;
      skip();
      while (pos_ < text_.length() && text_.charAt(pos_) == '+') {
        pos_++;
        skip();
        if (pos_ >= text_.length() || text_.charAt(pos_) != '"') {
          throw error("a quoted string expected after '+'");
        }
        quoted(sb);
        save = pos_;
        saveLine = line_;
        skip();
      }
      pos_ = save;
      line_ = saveLine;
      kind_ = 'Q';
      token_ = sb.toString();
    } else if (c == '<') {
      int depth = 0;
      do {
        char h = text_.charAt(pos_++);
        depth += h == '<' ? 1 : h == '>' ? -1 : 0;
        line_ += h == '\n' ? 1 : 0;
      } while (depth > 0 && pos_ < text_.length());
      if (depth > 0) {
        throw error("unterminated html string");
      }
      kind_ = 'Q';
      token_ = text_.substring(start, pos_);
    } else if (text_.startsWith("->", pos_) || text_.startsWith("--", pos_)) {
      pos_ += 2;
      kind_ = '>';
      token_ = text_.substring(start, pos_);
    } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c > 127) {
      pos_++;
      while (pos_ < text_.length() && (Character.isLetterOrDigit(text_.charAt(pos_))
          || text_.charAt(pos_) == '_' || text_.charAt(pos_) == '.' || text_.charAt(pos_) > 127)) {
        pos_++;
      }
      kind_ = 'I';
      token_ = text_.substring(start, pos_);
    } else if ("{}[]=;,:".indexOf(c) >= 0) {
      pos_++;
      kind_ = c;
      token_ = String.valueOf(c);
    } else {
      token_ = String.valueOf(c);
      kind_ = '?';
      throw error("unexpected character");
    }
  }

  /** Appends the quoted string at pos_: \" is a quote, a backslash before a line break joins lines, other escapes stay. */
  private void quoted(StringBuilder sb) throws IOException {
    int startLine = line_;
    pos_++;
    while (pos_ < text_.length() && text_.charAt(pos_) != '"') {
      char c = text_.charAt(pos_++);
      if (c == '\n') {
        line_++;
      }
      if (c == '\\' && pos_ < text_.length()) {
        char e = text_.charAt(pos_++);
        if (e == '\n') {
          line_++;
        } else if (e == '"') {
          sb.append(e);
        } else {
          sb.append(c).append(e);
        }
      } else {
        sb.append(c);
      }
    }
    if (pos_ >= text_.length()) {
      line_ = startLine;
      kind_ = 0;
      throw error("unterminated quoted string");
    }
    pos_++;
  }

  private void skip() {
    while (pos_ < text_.length()) {
      char c = text_.charAt(pos_);
      boolean lineStart = pos_ == 0 || text_.charAt(pos_ - 1) == '\n';
      if (c == '\n') {
        line_++;
        pos_++;
      } else if (Character.isWhitespace(c)) {
        pos_++;
      } else if (text_.startsWith("//", pos_) || (c == '#' && lineStart)) {
        while (pos_ < text_.length() && text_.charAt(pos_) != '\n') {
          pos_++;
        }
      } else if (text_.startsWith("/*", pos_)) {
        int end = text_.indexOf("*/", pos_ + 2);
        end = end < 0 ? text_.length() : end + 2;
        for (int i = pos_; i < end; i++) {
          line_ += text_.charAt(i) == '\n' ? 1 : 0;
        }
        pos_ = end;
      } else {
        return;
      }
    }
  }
}
