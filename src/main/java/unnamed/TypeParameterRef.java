package unnamed;

import androidx.annotation.NonNull;
import kotlin.reflect.KVariance;
import kotlin.reflect.KType;
import kotlin.reflect.KClassifier;
import kotlin.SinceKotlin;
import java.util.List;

/**
 * Объект, описывающий параметр типа обобщённого объявления
 */
@SinceKotlin(version = "1.1")
public interface TypeParameterRef extends KClassifier {

	/**
	 * Возвращает имя данного параметра типа
	 */
	@NonNull
	String getName();

	/**
	 * Возвращает вариантность данного параметра типа
	 */
	@NonNull
	KVariance getVariance();

	/**
	 * Возвращает верхние границы этого параметра типа.
	 */
	@NonNull
	List<KType> getUpperBounds();

	/**
	 * Проверяет, является ли данный параметер типа {@code reified}-ом.
	 *
	 * @return {@code true}, если данный параметер типа {@code reified}, иначе {@code false}
	 */
	boolean isReified();
}
