package com.evrolia.hdt.blockdiagram.view;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.blockdiagram.model.ArchitectureBlock;
import com.evrolia.hdt.blockdiagram.model.AssertionBlock;
import com.evrolia.hdt.blockdiagram.model.AssignmentBlock;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.model.GenerateStatementBlock;
import com.evrolia.hdt.blockdiagram.model.InstantiationBlock;
import com.evrolia.hdt.blockdiagram.model.ProcessBlock;
import com.evrolia.hdt.blockdiagram.model.StatementBlock;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.Terminal;
import com.evrolia.hdt.graphics.ui.views.AbstractSynthesis;

import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.krendering.HorizontalAlignment;
import de.cau.cs.kieler.klighd.krendering.KColor;
import de.cau.cs.kieler.klighd.krendering.KEllipse;
import de.cau.cs.kieler.klighd.krendering.KPointPlacementData;
import de.cau.cs.kieler.klighd.krendering.KRoundedBendsPolyline;
import de.cau.cs.kieler.klighd.krendering.KRoundedRectangle;
import de.cau.cs.kieler.klighd.krendering.KText;
import de.cau.cs.kieler.klighd.krendering.VerticalAlignment;
import de.cau.cs.kieler.klighd.syntheses.AbstractDiagramSynthesis;
import de.cau.cs.kieler.klighd.syntheses.DiagramLayoutOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.elk.alg.layered.options.NodePlacementStrategy;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.Direction;
import org.eclipse.elk.core.options.EdgeRouting;
import org.eclipse.elk.core.options.PortConstraints;
import org.eclipse.elk.core.options.PortSide;
import org.eclipse.elk.core.options.SizeConstraint;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class BlockDiagramViewSyntheses extends AbstractSynthesis<BlockDiagram> {

    private Map<GPort, KPort> portMap = new HashMap<GPort, KPort>();

    @Override
    public void createDiagram(KNode diagramRoot, BlockDiagram blockDiagram) {
        portMap.clear();

        List<ArchitectureBlock> architectures = blockDiagram.getArchitectures();
        if (architectures.isEmpty()) {
            showEmptyModelMessage(diagramRoot);
            return;
        }

        architectures.forEach(it -> {
            createBlock(it, diagramRoot, true, false);
        });

        createEdges(blockDiagram);
    }

    @Override
    public KPort createBlockPort(KNode node, GPort gPort, PortSide portSide, boolean topLevel, boolean labeled) {
        KPort kPort = super.createBlockPort(node, gPort, portSide, topLevel, labeled);
        // Registers the port just created for gPort, and returns it
        if (kPort != null) {
            portMap.put(gPort, kPort);
        }
        return kPort;
    }

    public void showEmptyModelMessage(KNode parentDiagramNode) {
        showMessage(parentDiagramNode, BlockDiagramViewSyntheses.strings[1]);
    }

    public List<Terminal> sortBlockChildren(List<Terminal> blocks) {
        return ListExtensions.<Terminal>reverseView(blocks);
    }

    public String getBlockLabelText(GNode block) {
        Link link = block.getLink();
        String name = null;
        if (link != null) {
            name = link.getName();
        }

        boolean noName;
        if (name == null) {
            noName = true;
        } else {
            noName = block.getLink().getName().isEmpty();
        }
        String blockName = noName ? BlockDiagramViewSyntheses.strings[5] : block.getLink().getName();

        String entityName = null;
        if (block instanceof InstantiationBlock) {
            entityName = ((InstantiationBlock) block).getInstantiatedName();
        }

        StringConcatenation builder = new StringConcatenation();
        builder.append(blockName);
        if (entityName != null) {
            builder.append(BlockDiagramViewSyntheses.strings[8]);
            builder.append(entityName);
        }

        return builder.toString();
    }

    public KNode createChildBlock(KNode parentDiagramNode, GNode block) {
        if (block.isHide()) {
            return null;
        }

        boolean matched = false;
        KNode childNode = null;
        if (block instanceof GenerateStatementBlock) {
            matched = true;
            childNode = createBlock(block, parentDiagramNode, false, false);
        }
        if (!matched && (block instanceof InstantiationBlock)) {
            matched = true;
            childNode = createBlock(block, parentDiagramNode, false, false);
        }
        if (!matched && (block instanceof StatementBlock)) {
            matched = true;
            childNode = createStatementBlock(((StatementBlock) block), parentDiagramNode);
        }
        if (!matched && block.isGrouped()) {
            childNode = createBlock(block, parentDiagramNode, false, false);
        }
        return childNode;
    }

    private void createEdges(BlockDiagram blockDiagram) {
        final Function1<GNode, EList<GEdge>> edgesOf = (GNode it) -> {
            return it.getEdges();
        };

        Iterable<GEdge> edges = Iterables.<GEdge>concat(
                ListExtensions.<GNode, EList<GEdge>>map(EcoreUtil2.eAllOfType(blockDiagram, GNode.class), edgesOf));

        Iterator<GEdge> iterator = edges.iterator();
        while (iterator.hasNext()) {
            GEdge gEdge = iterator.next();
            KPort sourcePort = portMap.get(gEdge.getSource());
            KPort targetPort = portMap.get(gEdge.getTarget());

            addEdge(sourcePort, targetPort, gEdge);
        }
    }

    private void addEdge(final KPort sourcePort, final KPort targetPort, final GEdge graphicsNodeEdge) {
        if (sourcePort != null && targetPort != null && graphicsNodeEdge != null && !graphicsNodeEdge.isHide()
                && !graphicsNodeEdge.isCollapse()) {
            ObjectExtensions.operator_doubleArrow(_kEdgeExtensions.createEdge(), (KEdge kEdge) -> {
                kEdge.setSourcePort(sourcePort);
                kEdge.setSource(sourcePort.getNode());
                kEdge.setTargetPort(targetPort);
                kEdge.setTarget(targetPort.getNode());
                associate(kEdge, graphicsNodeEdge);

                int lineWidth;
                if (graphicsNodeEdge.isGrouped()) {
                    lineWidth = 3;
                } else {
                    lineWidth = 1;
                }

                ObjectExtensions.operator_doubleArrow(_kEdgeExtensions.addRoundedBendsPolyline(kEdge, 3.0F, lineWidth),
                        (KRoundedBendsPolyline polyline) -> {
                            KColor color;
                            if (graphicsNodeEdge.getColor() == null) {
                                color = getEdgeColor();
                            } else {
                                color = getKColor(graphicsNodeEdge.getColor());
                            }

                            polyline.setJunctionPointRendering(
                                    createJunctionPoint(graphicsNodeEdge, EcoreUtil.copy(color)));
                            _kRenderingExtensions.setForeground(polyline, EcoreUtil.copy(color));

                            String tooltipText;
                            if (graphicsNodeEdge.isGrouped()) {
                                final Function1<GEdge, String> linkName = (GEdge it) -> {
                                    Link link = it.getLink();
                                    String name = null;
                                    if (link != null) {
                                        name = link.getName();
                                    }
                                    return name;
                                };

                                final Function1<String, Boolean> notEmpty = (String it) -> {
                                    return !it.isEmpty();
                                };

                                tooltipText = IterableExtensions
                                        .join(IterableExtensions.<String>sort(IterableExtensions.<String>filter(
                                                IterableExtensions.<String>filterNull(ListExtensions.<GEdge, String>map(
                                                        graphicsNodeEdge.getGroup(), linkName)), notEmpty)), "\n");
                            } else {
                                Link link = graphicsNodeEdge.getLink();
                                String name = null;
                                if (link != null) {
                                    name = link.getName();
                                }
                                tooltipText = name;
                            }
                            addToolTip(polyline, tooltipText);

                            _kRenderingExtensions.setSelectionStyleRef(polyline,
                                    getSelectionStyle(getEdgeSelectionColor(), getEdgeSelectionColor()));

                            int selectionLineWidth;
                            if (graphicsNodeEdge.isGrouped()) {
                                selectionLineWidth = 3;
                            } else {
                                selectionLineWidth = 2;
                            }
                            _kRenderingExtensions.setSelectionLineWidth(polyline, selectionLineWidth);

                            _kRenderingExtensions.addDoubleClickAction(polyline, getDoubleClickAction());
                        });
            });
        }
    }

    private KNode createStatementBlock(StatementBlock blockStatement, KNode parentDiagramNode) {
        if (blockStatement.isHide()) {
            return null;
        }

        final Procedure1<KNode> nodeSetup = (KNode it) -> {
            associate(it, blockStatement);

            setLayoutOption(it, CoreOptions.PORT_CONSTRAINTS, PortConstraints.FREE);

            setLayoutOption(it, DiagramLayoutOptions.SIZE_CONSTRAINT, SizeConstraint.free());

            final Procedure1<KRoundedRectangle> rectangleSetup = (KRoundedRectangle rectangle) -> {
                containerRenderingExtensions.setGridPlacement(rectangle, 1);

                _kRenderingExtensions.setGridPlacementData(containerRenderingExtensions.addChildArea(rectangle))
                        .setMinCellWidth(15.0F);

                KColor backgroundColor;
                KColor blockColor = getKColor(blockStatement.getColor());
                if (blockColor != null) {
                    backgroundColor = blockColor;
                } else {
                    backgroundColor = getLightGray();
                }

                _kRenderingExtensions.setBackground(rectangle, backgroundColor);

                _kRenderingExtensions.setForeground(rectangle, getGray());

                _kRenderingExtensions.setSelectionStyleRef(rectangle,
                        getSelectionStyle(getChildHeaderColor(), getChildBodySelectionColor()));

                _kRenderingExtensions.addDoubleClickAction(rectangle, getDoubleClickAction());

                addToolTip(rectangle, getTooltipText(blockStatement));
            };
            ObjectExtensions.<KRoundedRectangle>operator_doubleArrow(
                    _kRenderingExtensions.addRoundedRectangle(it, 10.0F, 5.0F, 1.0F), rectangleSetup);
        };
        final KNode rankNode = ObjectExtensions.<KNode>operator_doubleArrow(_kNodeExtensions.createNode(), nodeSetup);
        parentDiagramNode.getChildren().add(rankNode);

        String labelString = getStatementLabel(blockStatement);

        if (!labelString.isEmpty()) {
            final Procedure1<KLabel> labelSetup = (KLabel it) -> {
                associate(it, blockStatement);

                final Procedure1<KText> textSetup = (KText text) -> {
                    _kRenderingExtensions.setSurroundingSpace(text, 0.0F, 0.0F);

                    _kRenderingExtensions.setForeground(text, getGray());

                    _kRenderingExtensions.setFontBold(text, true);

                    _kRenderingExtensions.setFontSize(text, getBlockFontSize(blockStatement));

                    _kRenderingExtensions.setFontName(text, getFontName());

                    _kRenderingExtensions.setSelectionStyleRef(text,
                            getSelectionStyle(getChildHeaderColor(), getChildBodySelectionColor()));

                    _kRenderingExtensions.addDoubleClickAction(text, getDoubleClickAction());

                    addToolTip(text, getTooltipText(blockStatement));
                };

                ObjectExtensions.<KText>operator_doubleArrow(_kLabelExtensions.getFirstText(it), textSetup);
            };
            ObjectExtensions.<KLabel>operator_doubleArrow(
                    _kLabelExtensions.addInsideCenteredNodeLabel(rankNode, labelString, getFontSize(), getFontName()),
                    labelSetup);
        }

        final Consumer<? super GPort> portCreator = (GPort port) -> {
            createBlockPort(rankNode, port, PortSide.UNDEFINED, false, false);
        };
        blockStatement.getPorts().forEach(portCreator);

        return rankNode;
    }

    private static int getBlockFontSize(StatementBlock blockStatement) {
        if (blockStatement instanceof ProcessBlock) {
            return 12;
        }
        return 5;
    }

    private static String getTooltipText(StatementBlock statementBlock) {
        String blockName = null;
        Link link = statementBlock.getLink();
        if (link != null) {
            blockName = link.getName();
        }

        if (statementBlock instanceof ProcessBlock) {
            return joinNames(strings[4], blockName);
        }
        if (statementBlock instanceof AssertionBlock) {
            return joinNames(strings[7], blockName);
        }
        if (statementBlock instanceof AssignmentBlock) {
            return joinNames(strings[0], blockName);
        }
        if (blockName != null) {
            return blockName;
        }
        return "";
    }

    private static String joinNames(String blockType, String blockName) {
        if (blockType == null) {
            return blockName;
        }
        if (blockName == null) {
            return blockType;
        }
        return blockType + " " + blockName;
    }

    private static String getStatementLabel(StatementBlock blockStatement) {
        if (blockStatement instanceof AssertionBlock) {
            return "";
        }
        if (blockStatement instanceof AssignmentBlock) {
            return BlockDiagramViewSyntheses.strings[6];
        }
        String name = null;
        Link link = blockStatement.getLink();
        if (link != null) {
            name = link.getName();
        }
        if (name != null) {
            return name;
        }
        return "";
    }

    private static int getJunctionSize(Object graphicsNodeEdge) {
        if (graphicsNodeEdge instanceof GEdge && ((GEdge) graphicsNodeEdge).isGrouped()) {
            return 8;
        }
        return 4;
    }

    private KEllipse createJunctionPoint(Object graphicsNodeEdge, final KColor color) {
        final Procedure1<KEllipse> ellipseSetup = (KEllipse it) -> {
            _kRenderingExtensions.setLineWidth(it, 1.0F);

            _kRenderingExtensions.setForeground(it, color);

            _kRenderingExtensions.setBackground(it, _kRenderingExtensions.getForeground(it));

            _kRenderingExtensions.setSelectionStyleRef(it,
                    getSelectionStyle(getPortSelectionColor(), getPortSelectionColor()));

            final Procedure1<KPointPlacementData> placementSetup = (KPointPlacementData data) -> {
                data.setHorizontalAlignment(HorizontalAlignment.CENTER);

                data.setVerticalAlignment(VerticalAlignment.CENTER);

                data.setMinWidth(getJunctionSize(graphicsNodeEdge));

                data.setMinHeight(data.getMinWidth());
            };
            it.setPlacementData(ObjectExtensions.<KPointPlacementData>operator_doubleArrow(
                    AbstractDiagramSynthesis.RENDERING_FACTORY.createKPointPlacementData(), placementSetup));
        };

        return ObjectExtensions.<KEllipse>operator_doubleArrow(
                AbstractDiagramSynthesis.RENDERING_FACTORY.createKEllipse(), ellipseSetup);
    }

    public String getDoubleClickAction() {
        return BlockDiagramViewSyntheses.strings[2];
    }

    @Override
    public void setLayoutOptions(KNode parentNode) {
        super.setLayoutOptions(parentNode);
        this.setLayoutOption(parentNode, CoreOptions.EDGE_ROUTING,
                EdgeRouting.ORTHOGONAL);
        this.setExpansionAwareLayoutOption(parentNode, CoreOptions.PORT_CONSTRAINTS,
                PortConstraints.FIXED_ORDER, PortConstraints.FIXED_SIDE);
    }

    @Override
    public void setGlobalLayoutOptionsAndParameters(KNode topNode) {
        super.setGlobalLayoutOptionsAndParameters(topNode);

        ObjectExtensions.operator_doubleArrow(topNode, (KNode it) -> {
                _kNodeExtensions.addLayoutParam(it, DiagramLayoutOptions.DIRECTION, Direction.RIGHT);
                _kNodeExtensions.addLayoutParam(it, LayeredOptions.NODE_PLACEMENT_STRATEGY, NodePlacementStrategy.LINEAR_SEGMENTS);
                _kNodeExtensions.addLayoutParam(it, LayeredOptions.EDGE_ROUTING, EdgeRouting.ORTHOGONAL);
        });
    }

    public static final String ID;
    private static final String[] strings;

    static {
        // The string table is stored in two encoded parts; each entry is prefixed by its length
        String[] s = new String[9];
        int i = 0;
        String string = "\u003e\u00ab\u0021\u001f\u006e\u00d6\u0005\u001a\u00b6\u0026\u0027\u0031\u00b7\u0072\u0017\u007b\u00db\u0000\u0016\u00ac\u0037\u0015\u007d\u00cd\u001a\u001a\u00f8\u0026\u0019\u0029\u00cb\u0000\u0010\u00af\u0072\u001f\u0067\u0098\u001c\u0017\u00b1\u0021\u0056\u006d\u00dd\u001b\u0016\u00bf\u003c\u0058\u004d\u001c\u00b7\u003f\u0058\u006c\u00ce\u001a\u0010\u00b4\u003b\u0017\u0027\u00d0\u000c\u000b\u00f6\u0030\u001a\u0066\u00db\u0003\u001b\u00b1\u0033\u0011\u007b\u00d9\u0005\u0051\u00ae\u003b\u0013\u007e\u0096\u0009\u001c\u00ac\u003b\u0019\u0067\u00cb\u0046\u003d\u00b4\u003d\u0015\u0062\u00fc\u0001\u001e\u00bf\u0020\u0017\u0064\u00f0\u0001\u0018\u00b0\u003e\u001f\u006e\u00d0\u001c\u0036\u00b6\u0017\u0012\u0060\u00cc\u0007\r\u0099\u0031\u0002\u0060\u00d7\u0006\u003b\u001c\u00b7\u003f\u0058\u006c\u00ce\u001a\u0010\u00b4\u003b\u0017\u0027\u00d0\u000c\u000b\u00f6\u0030\u001a\u0066\u00db\u0003\u001b\u00b1\u0033\u0011\u007b\u00d9\u0005\u0051\u00ae\u003b\u0013\u007e\u0096\u002a\u0013\u00b7\u0031\u001d\u004d\u00d1\u0009\u0018\u00aa\u0033\u001b\u005f\u00d1\r\u0008\u008b\u002b\u0018\u007d\u00d0\r\u000c\u00bd\u0021\u0007\u002f\u00aa\u003d\u0015\u006c\u00cb\u001b\u0009\u0043\u00ad\u003c\u0018\u0068\u00d5\r\u001b\u00e6\u0002\u0043\u00e5";
        int l = string.length();
        int c = 10;
        int m = -1;
        boolean secondPart = false;

        while (true) {
            m++;
            String t = string.substring(m, m + c);
            s[i++] = deobfuscate(t);

            m += c;
            if (m < l) {
                c = string.charAt(m);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            string = "\u003e\u00ab\u0021\u0013\u007b\u00cc\u0001\u0010\u00b6\u0003\u005f\u00e2\u0072";
            l = string.length();
            c = 9;
            m = -1;
        }

        strings = s;
        ID = strings[3];
    }

    private static String deobfuscate(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 216;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 184;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
